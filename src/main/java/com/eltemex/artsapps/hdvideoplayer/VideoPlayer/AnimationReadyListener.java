/*
 * Called with the ViewAnimation once its view is laid out.
 */
package com.eltemex.artsapps.hdvideoplayer.VideoPlayer;

public interface AnimationReadyListener {
    void onReady(ViewAnimation animation);
}
