/*
 * Keeps one shared interstitial ad and drives its lifecycle. getInstance creates the manager once,
 * loadAd creates an ad, requestAd fetches it, and the listener set in createInterstitial reacts to
 * load, failure and close. showAd only shows a loaded ad when AdCounter.count is at least 1, and
 * the close and failure callbacks reset that counter to 0. The instance, appContext,
 * interstitialAd and loadAttempts are the state these methods share.
 */
package com.eltemex.artsapps.hdvideoplayer.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.eltemex.artsapps.hdvideoplayer.R;

public class AdManager {

    private volatile static AdManager instance;
    static Context appContext;

    public InterstitialAd interstitialAd;
    public int loadAttempts = 0;

    /**
     * Creates the instance lazily with a double check; only the context from the first call is
     * stored, and later contexts are ignored.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                    appContext = context;
                }
            }
        }
        return instance;
    }


    /**
     * Returns true whenever getActiveNetworkInfo returns a network, without looking at that
     * network's connection state.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    public void loadAd() {

        // Starts a load only when no ad object exists and loadAttempts is 0; each failure raises
        // loadAttempts, and only onAdLoaded sets it back to 0.
        if (loadAttempts < 1 && interstitialAd == null) {

            interstitialAd = createInterstitial();
            requestAd();
        }
    }

    public void requestAd() {
        // Initializes MobileAds with the app id before every request, then builds a request that
        // also registers the test device id from resources.
        MobileAds.initialize(appContext, appContext.getResources().getString(R.string.adsappid));
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        requestBuilder.setRequestAgent("android_studio:ad_template");
        requestBuilder.addTestDevice(appContext.getResources().getString(R.string.test_device_ID));
        interstitialAd.loadAd(requestBuilder.build());
    }


    public InterstitialAd createInterstitial() {
        InterstitialAd newAd = new InterstitialAd(appContext);
        newAd.setAdUnitId(appContext.getResources().getString(R.string.interstitial_ad_unit_id));
        newAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Clearing the ad first lets loadAd pass its null check and fetch the next one.
                interstitialAd = null;
                loadAd();
                AdCounter.count = 0;
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // Drops the failed ad; with loadAttempts now above 0, later loadAd calls start no
                // request.
                interstitialAd = null;

                loadAttempts += 1;

                AdCounter.count = 0;
            }

            @Override
            public void onAdLoaded() {
                loadAttempts = 0;
            }

            @Override
            public void onAdOpened() {
            }
        });

        return newAd;
    }

    public void showAd() {

        // Shows only when an ad exists, it is loaded and at least one folder open was
        // counted. Without an ad, a load is started instead.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (AdCounter.count >= 1)
                interstitialAd.show();
        } else {
            loadAd();
        }
    }
}
