/*
 * Drives the main screen against a temporary storage tree that setUp fills with three videos, two
 * at its root and one in a movies subfolder. Each test builds the activity, lets queued work run
 * through Host.idle or Host.wait, and then reads back what a user would see: folder rows, the
 * permission snackbar, started intents, the exit dialog and the ad views. The scan is checked
 * twice: after a normal start, and when its work only runs after the activity has been paused,
 * saved and stopped, in which case the folders must still appear once the screen resumes.
 */
package com.eltemex.artsapps.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eltemex.artsapps.hdvideoplayer.b.AdManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A one-permission array. It is handed to the shadow application to deny or grant access, and
     * passed back as the permission list to onRequestPermissionsResult.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * JUnit makes a fresh folder for every test and deletes it afterwards, so each test starts
     * from the same three files.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Files placed directly in this folder are the ones the expected rows list under "Internal
        // Storage".
        File root = new File(storage.getRoot(), "emulated/0");
        // The two root files are made in reverse name order; the assertions only count them, so
        // their order inside the folder is not checked.
        Host.video(root, "b.mp4", 10);
        Host.video(root, "a.mp4", 20);
        Host.video(new File(root, "movies"), "c.mkv", 30);
    }

    /**
     * Turns the folder list into one string per row, holding the folder name and the count as
     * shown, e.g. "Movies | 1 Vdo".
     */
    private static List<String> folderRows(MainActivity activity) {
        return Host.rows(activity.findViewById(R.id.rv_folders), R.id.tv_folder_name, R.id.tv_total_videos);
    }

    @Test
    public void scansAndListsTheFoldersOfTheMediaIndex() {
        // setup() takes the activity through create, start and resume, so the scan starts here;
        // Host.idle lets its result reach the list.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();

        assertEquals("HD Video Player", activity.getSupportActionBar().getTitle());
        // The counts follow setUp: two files at the root and one in movies. A count of one uses
        // "Vdo" and more use "Videos", and the subfolder name is shown capitalised.
        assertEquals(List.of("Internal Storage | 2 Videos", "Movies | 1 Vdo"), folderRows(activity));
    }

    @Test
    public void asksForStorageAccessAndAsksAgainFromTheSnackbarAfterADenial() {
        Application app = RuntimeEnvironment.getApplication();
        // Access is denied before the activity starts, so at start-up it asks for access instead
        // of scanning.
        shadowOf(app).denyPermissions(STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(12, request.requestCode);
        assertEquals(STORAGE[0], request.requestedPermissions[0]);

        // The denial is delivered by calling the callback directly with the same request code, 12.
        activity.onRequestPermissionsResult(12, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        Host.idle();
        TextView message = activity.findViewById(R.id.snackbar_text);
        assertEquals("Storage access permission is required to scan and play media files on device.",
                message.getText().toString());
        TextView ok = activity.findViewById(R.id.snackbar_action);
        assertEquals("OK", ok.getText().toString());
        // Tapping OK asks again, this time naming read access instead of the write access of the
        // first request.
        ok.performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The grant is set in the shadow as well as in the result, so any later permission check
        // by the activity agrees with the answer.
        shadowOf(app).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(12, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        // The loading spinner is a static field of MainActivity; it is visible right after the
        // grant, before the scan work has run.
        assertEquals(View.VISIBLE, MainActivity.loadingProgress.getVisibility());
        // 600 ms of looper time lets the scan finish and hide the spinner; the two rows are the
        // two folders from setUp.
        Host.wait(600);
        assertEquals(View.GONE, MainActivity.loadingProgress.getVisibility());
        assertEquals(2, folderRows(activity).size());
    }

    @Test
    public void optionsMenuOpensEachScreenAndPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lined up by index with the menu items below: home starts MainActivity again, then come
        // the all-videos list and settings.
        String[] expected = {MainActivity.class.getName(), AlVdoActivity.class.getName(),
                SettingsActivity.class.getName()};
        int[] items = {R.id.nav_home, R.id.nav_all_videos, R.id.nav_setting};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            assertEquals(expected[i], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        // Share wraps its intent in a chooser, so the test unwraps EXTRA_INTENT to read the text,
        // which must end with this package's id.
        shadowOf(activity).clickMenuItem(R.id.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.eltemex.artsapps.hdvideoplayer"));

        // Rate opens this package's store page through a market-scheme data URI.
        shadowOf(activity).clickMenuItem(R.id.nav_rate_app);
        assertEquals("market://details?id=com.eltemex.artsapps.hdvideoplayer",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The privacy item opens a fixed web page, carried as the data of the started intent.
        shadowOf(activity).clickMenuItem(R.id.nav_privacy_policy);
        assertEquals("https://app-publisher.example/2019/09/privacy-policy.html?m=1",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backOpensTheExitDialogWhoseButtonsRateOrExit() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is built once and kept by the activity, so both presses of back below use the
        // same instance.
        AlertDialog exit = activity.exitDialog;

        activity.onBackPressed();
        assertTrue(exit.isShowing());
        // The rate button hides the dialog and opens the store page, and the activity keeps
        // running.
        exit.findViewById(R.id.btnSpicalClick).performClick();
        assertFalse(exit.isShowing());
        assertEquals("market://details?id=com.eltemex.artsapps.hdvideoplayer",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());

        // Back shows the same dialog again; this time its exit button finishes the activity.
        activity.onBackPressed();
        exit.findViewById(R.id.btnExit).performClick();
        assertFalse(exit.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScanThatEndsWhileTheAppIsLeftShowsItsFoldersOnReturn() {
        // Scan tasks are collected instead of run, so they can be run at a chosen point in the
        // lifecycle.
        List<Runnable> scans = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(scans::add);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is paused, its state saved and then stopped before any scan work runs, as
        // when a user leaves during a scan.
        main.pause().saveInstanceState(new Bundle()).stop();
        // Running the captured tasks now finishes the scan while the activity is stopped;
        // Host.idle delivers what they post to the main looper.
        scans.forEach(Runnable::run);
        Host.idle();

        // After the return both folders must be listed, so results that arrived while the activity
        // was stopped are not lost.
        main.restart().resume();
        Host.idle();
        assertEquals(List.of("Internal Storage | 2 Videos", "Movies | 1 Vdo"), folderRows(main.get()));
    }

    @Test
    public void rateWithoutAStoreAppKeepsTheAppRunning() {
        // With checkActivities on, startActivity throws when no activity handles the intent, as on
        // a device without a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The menu item and the exit dialog's rate button both try the store intent; neither may
        // crash the app or finish the activity.
        shadowOf(activity).clickMenuItem(R.id.nav_rate_app);
        activity.onBackPressed();
        activity.exitDialog.findViewById(R.id.btnSpicalClick).performClick();
        assertFalse(activity.exitDialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void listScreensLoadTheirBannerAndAskForOneInterstitial() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each list screen starts loading its banner during setup.
        assertTrue(((AdView) main.findViewById(R.id.adView)).isLoading());

        ActivityController<AlVdoActivity> videos = Robolectric.buildActivity(AlVdoActivity.class).setup();
        assertTrue(((AdView) videos.get().findViewById(R.id.adView)).isLoading());
        // The interstitial is kept by the AdManager singleton, so reading it with the main
        // activity as context gives the ad that the video list asked for.
        InterstitialAd interstitial = AdManager.getInstance(main).interstitialAd;
        assertNotNull(interstitial);
        assertTrue(interstitial.isLoading());

        // Stopping and restarting the video list, then opening a folder list, must not replace the
        // interstitial: assertSame checks that one instance is reused.
        videos.stop().start();
        VdoListActivity folder = Robolectric.buildActivity(VdoListActivity.class).setup().get();
        assertTrue(((AdView) folder.findViewById(R.id.adView)).isLoading());
        assertSame(interstitial, AdManager.getInstance(main).interstitialAd);
    }
}
