/*
 * Called once a ViewAnimation group's animations have all ended.
 */
package com.eltemex.artsapps.hdvideoplayer.VideoPlayer;

public interface AnimationEndListener {
    void onAnimationEnd();
}
