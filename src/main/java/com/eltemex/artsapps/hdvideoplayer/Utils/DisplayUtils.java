package com.eltemex.artsapps.hdvideoplayer.Utils;

import android.app.Activity;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.eltemex.artsapps.hdvideoplayer.playback.PlaybackCallback;

/**
 * Screen sizes, and the player's gesture listener: a vertical drag on the left half of the screen
 * changes the brightness (mode 1), on the right half the volume (mode 2), by the fraction of the
 * screen height dragged since the drag began; a horizontal drag seeks one step forward or back; a
 * tap goes to the callback's onSingleTap.
 */
public class DisplayUtils extends GestureDetector.SimpleOnGestureListener {

    private static final int BRIGHTNESS = 1;
    private static final int VOLUME = 2;

    private final Activity activity;
    private final PlaybackCallback callback;
    private boolean dragStarted;
    private boolean horizontalDrag;

    public DisplayUtils(Activity activity, PlaybackCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        dragStarted = false;
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent start, MotionEvent current, float distanceX, float distanceY) {
        if (start == null) {
            return false;
        }
        float deltaX = current.getX() - start.getX();
        float deltaY = start.getY() - current.getY();
        // The first move of a drag decides its direction for the rest of it. A horizontal drag
        // seeks one step: forward to the right, back to the left.
        if (!dragStarted) {
            dragStarted = true;
            horizontalDrag = Math.abs(deltaX) >= Math.abs(deltaY);
            if (horizontalDrag) {
                callback.seekStep(deltaX > 0);
            }
        }
        if (!horizontalDrag) {
            int mode = start.getX() < getScreenWidth(activity) / 2f ? BRIGHTNESS : VOLUME;
            callback.adjustBrightnessOrVolume(deltaY / getScreenHeight(activity), mode);
        }
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        callback.onSingleTap();
        return true;
    }
}
