/*
 * Called when a ViewAnimation group's animations start together.
 */
package com.eltemex.artsapps.hdvideoplayer.VideoPlayer;

public interface AnimationStartListener {
    void onAnimationStart();
}
