/*
 * Runs the app's main screen: it starts push notifications and ads, gets storage access, scans the
 * device for videos off the main thread, then shows the folder list fragment. The scan results sit
 * in the static folderList and videoList, and the static instance, toolbar and loadingProgress let
 * code outside this class reach the running screen. Calling scanMedia(true) refreshes those lists
 * without swapping the fragment. The options menu and back key lead to other screens or to an exit
 * dialog built once in onCreate. That dialog's exit button may show a preloaded interstitial, then
 * a short closing dialog before the activity finishes.
 */
package com.eltemex.artsapps.hdvideoplayer;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.snackbar.Snackbar;
import com.eltemex.artsapps.hdvideoplayer.Utils.VideoDeleter;
import com.eltemex.artsapps.hdvideoplayer.model.VideoItem;
import com.eltemex.artsapps.hdvideoplayer.model.VideoItem2;
import com.eltemex.artsapps.hdvideoplayer.b.AdCounter;
import com.eltemex.artsapps.hdvideoplayer.b.AdManager;
import com.eltemex.artsapps.hdvideoplayer.b.PermissionUtils;
import com.eltemex.artsapps.hdvideoplayer.d.FolderFragment;
import com.eltemex.artsapps.hdvideoplayer.playback.PlaybackMarker;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends AppCompatActivity implements PlaybackMarker {

    /** The running main screen, which the list screens ask to rescan after a delete. */
    public static MainActivity instance;

    public static Toolbar toolbar;


    /**
     * Static so the scan task and code outside this class can show or hide it; set in onCreate.
     */
    public static ProgressBar loadingProgress;

    /**
     * Folders from the last scan, sorted by name; each scan assigns a new list rather than
     * clearing this one.
     */
    public static List<VideoItem> folderList = new ArrayList<>();
    /**
     * Videos from the last scan; like folderList, it is replaced by a new list on each scan.
     */
    public static List<VideoItem2> videoList = new ArrayList<>();
    /**
     * Kept in a field so the OK action, which is set up before the snackbar is stored, can dismiss
     * it.
     */
    Snackbar permissionSnackbar;

    public CoordinatorLayout coordinatorLayout;
    /**
     * Loaded in onCreate and shown only from the exit button, where isLoaded decides whether it
     * appears.
     */
    public InterstitialAd interstitialAd;

    /**
     * Created once by createExitDialog at the end of onCreate; showExitDialog needs it already
     * built.
     */
    public AlertDialog exitDialog;
    UnifiedNativeAd nativeAd;
    /**
     * Set true only once the store page has actually been started from the exit dialog.
     */
    boolean rateRequested;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;

        OneSignal.Builder notificationBuilder = OneSignal.startInit(this);
        notificationBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        notificationBuilder.unsubscribeWhenNotificationsAreDisabled(true);
        notificationBuilder.init();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Each time this screen is created, the shared ad counter restarts at zero; the all-videos
        // menu item adds one per use.
        AdCounter.count = 0;
        loadingProgress = (ProgressBar) findViewById(R.id.prgsLoading);

        loadBannerAd();

        // The interstitial is requested up front so it has time to load before the user reaches
        // the exit button.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice(getResources().getString(R.string.test_device_ID));
        interstitialAd.loadAd(builder.build());
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.CoordinatorLayout);
        // With permission, the scan runs at once and then installs the folder fragment; otherwise
        // the answer arrives in onRequestPermissionsResult under request code 12.
        if (PermissionUtils.hasStoragePermission(this))
            scanMedia(false);
        else {
            PermissionUtils.requestPermission(this, 12,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // Built now so its native ad starts loading early and may already fill the dialog when
        // back is first pressed.
        createExitDialog();
    }

    private void loadBannerAd() {
        AdView adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Expects adView to have its headline, body, call-to-action, icon, rating and advertiser views
     * registered already, since each is read back through its getter. Headline, body and button
     * text are always set. The three optional assets are hidden with GONE when the ad lacks them,
     * or filled and made VISIBLE.
     */
    public void populateNativeAd(UnifiedNativeAd nativeAd,
                                 UnifiedNativeAdView adView) {

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();

        if (icon == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        // Comes after all views are filled, so the ad is bound to a view that already shows its
        // assets.
        adView.setNativeAd(nativeAd);
    }

    public void setActionBarTitle(String title) {
        // Relies on setSupportActionBar from onCreate; before that, the action bar would be null.
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(title);
    }

    /**
     * With true, only the static lists are rebuilt; with false, the folder fragment is also put in
     * place when the scan ends.
     */
    public void scanMedia(boolean replaceFragment) {
        try {
            new ScanMediaTask().execute(replaceFragment);
        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        // Fragments on the back stack are popped one per press; the exit dialog appears only when
        // none are left.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else
            showExitDialog();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        return true;
    }


    /**
     * Most branches only build an Intent, started once at the end so a missing handler is caught
     * in one place. The all-videos branch launches and returns on its own. Every id, unknown ones
     * included, returns true.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent i = null;
        int id = item.getItemId();
        if (id == R.id.nav_home) {
            // Starts a new MainActivity on top of this one, which rescans and resets the ad
            // counter.
            i = new Intent(this, MainActivity.class);
        } else if (id == R.id.nav_all_videos) {
            // Counted before the launch, so a failed launch still adds one.
            AdCounter.count++;
            try {
                i = new Intent(this, AlVdoActivity.class);
                startActivity(i);
                return true;
            } catch (Exception e) {
                return true;
            }

        } else if (id == R.id.nav_setting) {
            i = new Intent(this, SettingsActivity.class);
        } else if (id == R.id.nav_share) {
            Intent shareIntent = new Intent(
                    android.content.Intent.ACTION_SEND);
            String sub = "Hey! I Just Download this awesome Video Player this player allows you to watch multiple videos of any format. Download app from : \nhttps://play.google.com/store/apps/details?id=";
            // The package name completes the store link, so the shared text points at this app's
            // own listing.
            sub += getPackageName();
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sub);
            shareIntent.setType("text/*");
            i = Intent.createChooser(shareIntent, "Share Application");
        } else if (id == R.id.nav_rate_app) {
            i = new Intent(Intent.ACTION_VIEW);
            // Uses the store app's scheme; if no app handles it, the catch below swallows the
            // failure.
            i.setData(Uri.parse("market://details?id=" + getPackageName()));
        } else if (id == R.id.nav_privacy_policy) {
            i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-publisher.example/2019/09/privacy-policy.html?m=1"));
        } else {
            return true;
        }
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
        }

        return true;
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {

        // Only code 12 is handled here, the code used both by onCreate and by the snackbar's
        // retry.
        if (requestCode != 12) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            // After a grant, progress shows at once and the scan starts 500 ms later.
            loadingProgress.setVisibility(View.VISIBLE);
            loadingProgress.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanMedia(false);
                }
            }, 500);
            return;
        }


        // Reached on denial or on an empty result, as when the request is interrupted; the
        // snackbar stays until OK is tapped.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Storage access permission is required to scan and play media files on device.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        permissionSnackbar.dismiss();
                        // Checks again first, since access may have been granted elsewhere
                        // meanwhile; otherwise it asks again under code 12, so the answer returns
                        // here.
                        if (PermissionUtils.hasStoragePermission(MainActivity.this))
                            scanMedia(false);
                        else
                            PermissionUtils.requestPermission(MainActivity.this, 12, Manifest.permission.READ_EXTERNAL_STORAGE);

                    }
                });
        permissionSnackbar = snackbar;
        permissionSnackbar.setActionTextColor(Color.BLUE);
        ((TextView) permissionSnackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
        permissionSnackbar.show();
    }


    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Runs the device scan: onPreExecute and onPostExecute run on the UI thread and doInBackground
     * off it. It takes exactly one Boolean, the replaceFragment flag, so an instance serves a
     * single execute call.
     */
    public class ScanMediaTask extends AsyncTask<Boolean, Void, Void> {

        boolean replaceFragment;

        @Override
        public Void doInBackground(Boolean... params) {
            try {
                // Saved in a field because onPostExecute receives no parameters and must still
                // know which mode ran.
                replaceFragment = params[0];
                VideoDeleter videoDeleter = new VideoDeleter(MainActivity.this);
                // The lists are assigned one at a time. If getFolders throws, videoList is
                // already new while folderList still holds the previous result.
                MainActivity.videoList = videoDeleter.getVideos();

                MainActivity.folderList = videoDeleter.getFolders();

                // Sorted in the background so the fragment built afterwards reads folders already
                // in order.
                Collections.sort(MainActivity.folderList, new FolderNameComparator());
            }catch (Exception e){
            }

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Hidden in every case, whether or not the scan produced data.
            MainActivity.loadingProgress.setVisibility(View.GONE);
            try {
                // With false, the container gets a new FolderFragment tagged "home";
                // commitAllowingStateLoss lets the commit go through even if the task finishes
                // after the activity's state was saved.
                if (!replaceFragment)
                    getFragmentManager().beginTransaction()
                            .replace(R.id.flyt_show_frag, FolderFragment.newInstance(),
                                    "home").commitAllowingStateLoss();

            } catch (Exception e) {
            }
        }

        @Override
        public void onPreExecute() {
            // If FolderFragment already reports loading, the progress bar is left as it is.
            if (!FolderFragment.isLoading)
                loadingProgress.setVisibility(View.VISIBLE);
        }


        class FolderNameComparator implements Comparator<VideoItem> {
            public int compare(VideoItem left, VideoItem right) {
                // String.compareTo orders by character code and is case-sensitive, so "Zoo" sorts
                // before "apple" because 'Z' is 90 and 'a' is 97.
                return left.getName().compareTo(right.getName());
            }

        }
    }


    /**
     * Builds the exit dialog from dia_exit_ap. It fills its ad frame with a native ad when one
     * loads and wires a store-page button and an exit button.
     */
    public void createExitDialog() {
        AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(this);

        LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v=factory.inflate(R.layout.dia_exit_ap, null);
        final FrameLayout frameLayout=(FrameLayout) v.findViewById(R.id.framAdsContainer);

        final TextView tvExit = (TextView)v.findViewById(R.id.btnExit);
        TextView tvSpclClick = (TextView)v.findViewById(R.id.btnSpicalClick);
        // The native ad is requested only when a network is available; otherwise the frame keeps
        // the layout's own content.
        if(AdManager.isNetworkAvailable(this)) {
            AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(this,
                    getResources().getString(R.string.native_ad_unit_id));

            adLoaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                    MainActivity.this.nativeAd=nativeAd;
                    if (nativeAd != null) {
                        // Every asset view is registered on the ad view before populateNativeAd,
                        // which reads them back through their getters.
                        UnifiedNativeAdView  adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.nativad, null);
                        adView.setMediaView((MediaView) adView.findViewById(R.id.ad_media));
                        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                        adView.setBodyView(adView.findViewById(R.id.ad_body));
                        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                        adView.setIconView(adView.findViewById(R.id.ad_icon));
                        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
                        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                        populateNativeAd(MainActivity.this.nativeAd,adView);
                        // Existing children are cleared so the frame holds just the newest ad.
                        frameLayout.removeAllViews();
                        frameLayout.addView(adView);
                    }

                }
            });
            adLoaderBuilder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {

                }
            });
            AdLoader adLoader = adLoaderBuilder.build();
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice(getResources().getString(R.string.test_device_ID));
            adLoader.loadAd(builder.build());

        }

        // The special button dismisses the dialog and opens this app's store page, setting
        // rateRequested only if the launch did not throw.
        tvSpclClick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                exitDialog.dismiss();
                Intent localIntent = new Intent("android.intent.action.VIEW");
                localIntent.setData(Uri.parse("market://details?id=" + MainActivity.this.getPackageName()));
                try {
                    MainActivity.this.startActivity(localIntent);
                    rateRequested=true;
                } catch (ActivityNotFoundException e) {
                }
            }
        });

        tvExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.this.exitDialog.dismiss();
                // When interstitialAd.isLoaded() is true, the activity finishes later, through
                // showClosingDialog from the listener. Otherwise it finishes at once.
                if (MainActivity.this.interstitialAd.isLoaded()) {
                    MainActivity.this.interstitialAd.show();
                    // The listener is set just after show(); closing the ad leads to
                    // showClosingDialog, which finishes the activity.
                    MainActivity.this.interstitialAd.setAdListener(new AdListener() {
                        public void onAdClosed() {
                            MainActivity.this.showClosingDialog();

                        }

                    });
                } else
                    finish();
            }
        });

        alertDialogBuilder.setView(v);

        exitDialog=alertDialogBuilder.create();
        // The cancel listener does nothing, so backing out of the dialog leaves the activity
        // running.
        exitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
    }

    public void showExitDialog() {
        exitDialog.show();
    }

    public void showClosingDialog() {
        // A full-theme dialog that neither back nor an outside touch can cancel, so it stays up
        // until the delayed task below removes it.
        final Dialog splash = new Dialog(this,R.style.AppTheme);
        splash.setContentView(R.layout.exit_lay);
        splash.setCanceledOnTouchOutside(false);
        splash.setCancelable(false);

        // Created on the main thread, so the delayed task runs on the UI thread 1200 ms after the
        // dialog shows, then dismisses it and finishes the activity.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {splash.dismiss();
                finish();}
        }, 1200);
        splash.show();
    }
}
