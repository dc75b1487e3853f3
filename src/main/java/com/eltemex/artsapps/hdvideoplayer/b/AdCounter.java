package com.eltemex.artsapps.hdvideoplayer.b;

/**
 * Counter checked before the interstitial ad is shown
 */

public class AdCounter {

    // Counter for number of times accessed
    public static int count = 0;
}
