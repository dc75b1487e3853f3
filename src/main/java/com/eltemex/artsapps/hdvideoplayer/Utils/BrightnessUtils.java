package com.eltemex.artsapps.hdvideoplayer.Utils;

import android.content.Context;

import com.eltemex.artsapps.hdvideoplayer.b.AppDataManager;

/**
 * The player's window brightness (0.01 to 1.0), kept for the next start.
 */
public class BrightnessUtils {

    /**
     * Returned while no brightness is stored.
     */
    public static final float NONE = 101.0F;
    private static final String KEY = "brightness";

    public static float getBrightness(Context context) {
        return AppDataManager.preferences(context).getFloat(KEY, NONE);
    }

    public static void setBrightness(Context context, float brightness) {
        AppDataManager.preferences(context).edit().putFloat(KEY, brightness).apply();
    }
}
