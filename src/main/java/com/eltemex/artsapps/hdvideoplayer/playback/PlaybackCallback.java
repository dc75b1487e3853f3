/*
 * Declares three callbacks: a single tap, a brightness-or-volume adjustment selected by an int
 * mode, and one forward or backward seek step.
 */
package com.eltemex.artsapps.hdvideoplayer.playback;

public interface PlaybackCallback {

    void onSingleTap();

    void adjustBrightnessOrVolume(float percent, int mode);

    void seekStep(boolean forward);

}
