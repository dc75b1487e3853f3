package com.eltemex.artsapps.hdvideoplayer.b;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.ads.h;
import com.google.android.gms.ads.i;
import com.eltemex.artsapps.hdvideoplayer.R;

/**
 * Holds one interstitial for the whole process, so every screen shares the same ad, attempt
 * counter and context.
 */
public class AdManager {

    private volatile static AdManager instance;
    static Context appContext;

    public h interstitialAd;
    public int loadAttempts = 0;

    /**
     * Double-checked creation: volatile stops other threads from seeing a half-built instance.
     * Only the context from the very first call is kept, and later contexts are ignored.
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


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // True whenever any active network exists, even one not yet connected. False only when
        // none is active.
        return activeNetwork != null;
    }

    public void loadAd() {

        // Builds and requests an ad only when none exists and no attempt is recorded, so repeated
        // calls don't stack requests.
        if (loadAttempts < 1 && interstitialAd == null) {

            interstitialAd = createInterstitial();
            requestAd();
        }
    }

    public void requestAd() {
        i.a(appContext, appContext.getResources().getString(R.string.adsappid));
        com.google.android.gms.ads.d.a_2 requestBuilder = new com.google.android.gms.ads.d.a_2();
        requestBuilder.c("android_studio:ad_template");
        requestBuilder.b(appContext.getResources().getString(R.string.test_device_ID));
        interstitialAd.a(requestBuilder.a());
    }


    public h createInterstitial() {
        h newAd = new h(appContext);
        newAd.a(appContext.getResources().getString(R.string.interstitial_ad_unit_id));
        newAd.a(new com.google.android.gms.ads.b_2() {
            @Override
            public void a() {
                // Clearing the field first lets loadAd pass its null check and build a fresh ad.
                interstitialAd = null;
                loadAd();
                // After a reset, another folder open is needed before showAd will show again.
                AdCounter.count = 0;
            }

            @Override
            public void a(int i) {
                interstitialAd = null;

                loadAttempts += 0;

                AdCounter.count = 0;
            }

            @Override
            public void d() {
                // Resetting attempts lets the next loadAd call pass its guard.
                loadAttempts = 0;
            }

            @Override
            public void e() {
            }
        });

        return newAd;
    }

    public void showAd() {

        // Shows only when an ad exists, its b() check passes and at least one folder open was
        // counted. Without an ad, a load is started instead.
        if (interstitialAd != null && interstitialAd.b()) {
            if (AdCounter.count >= 1)
                interstitialAd.c();
        } else {
            loadAd();
        }
    }
}
