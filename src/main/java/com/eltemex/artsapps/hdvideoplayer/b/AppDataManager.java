package com.eltemex.artsapps.hdvideoplayer.b;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Owns what the app stores: play history, resume positions and choices, and brightness.
 */
public class AppDataManager {

    private static final String PREFERENCES = "app_data";
    private static AppDataManager instance;

    public static synchronized AppDataManager getInstance() {
        if (instance == null) {
            instance = new AppDataManager();
        }
        return instance;
    }

    public static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Clears all stored data.
     */
    public void reset(Context context) {
        preferences(context).edit().clear().commit();
    }
}
