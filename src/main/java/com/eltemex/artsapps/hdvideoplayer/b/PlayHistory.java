package com.eltemex.artsapps.hdvideoplayer.b;

import android.content.Context;

/**
 * Per video id: whether it was played and where playback stopped; and whether the player resumes
 * without asking.
 */
public class PlayHistory {

    private static final String PLAYED = "played_";
    private static final String POSITION = "position_";
    private static final String RESUME_BY_DEFAULT = "resume_by_default";

    public static void setPlayed(Context context, Boolean played, String id) {
        AppDataManager.preferences(context).edit().putBoolean(PLAYED + id, played).apply();
    }

    public static boolean isPlayed(Context context, String id) {
        return AppDataManager.preferences(context).getBoolean(PLAYED + id, false);
    }

    /**
     * The saved position in milliseconds, or -1 when none is saved.
     */
    public static long getResumePosition(Context context, String id) {
        return AppDataManager.preferences(context).getLong(POSITION + id, -1);
    }

    public static void saveResumePosition(Context context, long position, String id) {
        AppDataManager.preferences(context).edit().putLong(POSITION + id, position).apply();
    }

    public static boolean isResumeByDefault(Context context) {
        return AppDataManager.preferences(context).getBoolean(RESUME_BY_DEFAULT, false);
    }

    public static void setResumeByDefault(Context context, boolean resume) {
        AppDataManager.preferences(context).edit().putBoolean(RESUME_BY_DEFAULT, resume).apply();
    }
}
