package com.eltemex.artsapps.hdvideoplayer.playback;

public interface PlaybackCallback {

    void release();

    /**
     * The interface fixes no units or valid ranges for these parameters.
     */
    void adjustPlayback(float reduce, int multiply);

    void setMuted(boolean b);

}
