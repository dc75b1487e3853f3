/*
 * Base for the tests of both list screens. Each subclass tells how to open its screen from the
 * main screen, where its current action mode is, which titles it lists and what two selected
 * videos add up to. setUp builds the main activity first and the opened list activity second. The
 * tests drive the list through Host taps and long presses, the action mode's menu and the dialogs
 * it opens. They then read back started intents, the play history, toasts, the files and the media
 * index.
 */
package com.eltemex.artsapps.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.eltemex.artsapps.hdvideoplayer.b.PlayHistory;
import com.eltemex.artsapps.hdvideoplayer.model.VideoItem2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.TimeZone;

/**
 * The jobs that the list of all videos and the list of one folder's videos share: list, play,
 * selection, details and delete. Videos: 0/a.mp4 (1.5 GiB), 0/Movies/b.mp4 (1.5 GiB) and
 * 0/Movies/c.mp4 (1 GiB).
 */
public abstract class VideoListJobs {

    /**
     * One gibibyte; a and b each get 1.5 of it and c gets one.
     */
    private static final long GIB = 1L << 30;

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /**
     * Filled by setUp before each test, and left package-visible so subclasses can reach them when
     * they build the intent and find the action mode.
     */
    File root;
    File movies;
    MainActivity main;
    AppCompatActivity activity;
    RecyclerView list;

    /**
     * Opens the list screen from the main screen.
     */
    abstract Intent open();

    /**
     * The list activity's action mode while a selection is active, and null once it has ended, as
     * the tests assert.
     */
    abstract ActionMode actionMode();

    /**
     * The titles listed, and the total size of b and the first other video, as details show it.
     */
    abstract List<String> titles();

    abstract String sizeOfTwo();

    @Before
    public void setUp() throws Exception {
        // date_added is in epoch seconds, so the date in the details depends on the zone; pinning
        // UTC makes the asserted text hold on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Host.start();
        root = new File(storage.getRoot(), "0");
        movies = new File(root, "Movies");
        Host.video(root, "a.mp4", GIB + GIB / 2, "duration", "65000", "resolution", "640x480");
        // 3723000 ms is 1 h 2 min 3 s, which the details show as 1:02:03, and a's 65000 ms is 1
        // min 5 s. c gets no duration or resolution.
        Host.video(movies, "b.mp4", GIB + GIB / 2, "duration", "3723000", "resolution", "1920x1080",
                "date_added", "1700000000");
        Host.video(movies, "c.mp4", GIB);
        // main is built and idled first because open() builds its intent from the main screen.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();
        Intent intent = open();
        // The activity class is taken from the intent's component, so one setUp serves whatever
        // screen a subclass opens; asSubclass throws ClassCastException if that class is no
        // AppCompatActivity.
        activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(AppCompatActivity.class), intent).setup().get();
        list = activity.findViewById(R.id.rv_videos);
        // The grant is given by default so that taps play; the test for the missing grant takes it
        // away again.
        allowWriteSettings(true);
    }

    static void allowWriteSettings(boolean allowed) {
        Context context = RuntimeEnvironment.getApplication();
        // Sets the app-op behind the write-settings grant for this app's uid, where MODE_ERRORED
        // means refused; the assert then checks that Settings.System.canWrite follows it.
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), context.getPackageName(),
                allowed ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        assertEquals(allowed, Settings.System.canWrite(context));
    }

    private Dialog choose(int menuItem) {
        ((ActionMode.Callback) activity).onActionItemClicked(actionMode(), actionMode().getMenu().findItem(menuItem));
        return ShadowDialog.getLatestDialog();
    }

    private List<String> rows() {
        return Host.rows(list, R.id.tv_title);
    }

    private static List<VideoItem2> played(Intent player) {
        // Fails unless the intent starts the player, then returns the list passed under video_list
        // inside the video_info bundle.
        assertEquals(VdoPlyActivity.class.getName(), player.getComponent().getClassName());
        return (List<VideoItem2>) player.getBundleExtra("video_info").getSerializable("video_list");
    }

    private int badge(int row) {
        return list.getChildAt(row).findViewById(R.id.tv_title_new).getVisibility();
    }

    @Test
    public void tapPlaysTheVideoWithTheWholeListAndMarksItPlayed() {
        assertEquals(titles(), rows());
        // Row 1 starts unplayed, so its badge shows.
        assertEquals(View.VISIBLE, badge(1));

        Host.tap(list, 1);

        // The player gets the whole list and the tapped index. Only the tapped video is marked
        // played, while video 0 stays unplayed.
        Intent player = shadowOf(activity).getNextStartedActivity();
        Bundle info = player.getBundleExtra("video_info");
        assertEquals(1, info.getInt("video_index"));
        List<VideoItem2> videos = played(player);
        assertEquals(titles().size(), videos.size());
        assertTrue(PlayHistory.isPlayed(activity, "" + videos.get(1).getId()));
        assertFalse(PlayHistory.isPlayed(activity, "" + videos.get(0).getId()));
        // After a long press on row 1 its badge is gone, while row 0 still shows one.
        Host.longPress(list, 1);
        assertEquals(View.GONE, badge(1));
        assertEquals(View.VISIBLE, badge(0));
    }

    @Test
    public void tapWithoutWriteSettingsAccessOpensTheSettingsOfThisApp() {
        // With the grant refused, a tap opens this package's write-settings screen and shows a
        // toast instead of playing.
        allowWriteSettings(false);

        Host.tap(list, 0);

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.eltemex.artsapps.hdvideoplayer", settings.getDataString());
        assertEquals("Please allow this permission after access video player", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectionShowsDetailsOfOneOrSeveralAndPlaysASingleOne() {
        int b = titles().indexOf("b");
        // The other row is the first one that is not b: row 0, or row 1 when b comes first.
        int other = b == 0 ? 1 : 0;
        // A long press starts the action mode with b selected, and with exactly one video
        // selected, play is offered.
        Host.longPress(list, b);
        assertEquals("1 selected", actionMode().getTitle());
        assertTrue(actionMode().getMenu().findItem(R.id.menu_play).isVisible());
        Dialog one = choose(R.id.menu_details);
        assertEquals("b", Host.text(one, R.id.video_title));
        assertEquals("b.mp4", Host.text(one, R.id.video_name));
        assertEquals(new File(movies, "b.mp4").getPath(), Host.text(one, R.id.video_path));
        // The date comes from b's date_added read in UTC, and the size of 1.5 GiB shows as 1.5 GB.
        assertEquals("14/11/2023 22:13", Host.text(one, R.id.video_date_added));
        assertEquals("video/mp4", Host.text(one, R.id.video_mime));
        assertEquals("1920x1080", Host.text(one, R.id.video_resolution));
        assertEquals("1:02:03", Host.text(one, R.id.video_duration));
        assertEquals("1.5 GB", Host.text(one, R.id.video_size));
        one.findViewById(R.id.btn_ok).performClick();

        // While the action mode is on, a tap toggles the row's selection instead of playing. With
        // two rows selected, play is hidden and the details show the count and the subclass's
        // summed size.
        Host.tap(list, other);
        assertEquals("2 selected", actionMode().getTitle());
        assertFalse(actionMode().getMenu().findItem(R.id.menu_play).isVisible());
        Dialog several = choose(R.id.menu_details);
        assertEquals("2", Host.text(several, R.id.total_selected));
        assertEquals(sizeOfTwo(), Host.text(several, R.id.video_size));

        // Tapping other again deselects it, so play comes back and starts the player at b's row
        // index.
        Host.tap(list, other);
        assertTrue(actionMode().getMenu().findItem(R.id.menu_play).isVisible());
        choose(R.id.menu_play);
        assertEquals(b, shadowOf(activity).getNextStartedActivity().getBundleExtra("video_info").getInt("video_index"));

        // Deselecting the last selected row ends the action mode.
        Host.tap(list, b);
        assertNull(actionMode());
    }

    @Test
    public void deleteAsksFirstAndRemovesTheFileAndItsRow() {
        Host.longPress(list, titles().indexOf("b"));
        // Cancel leaves every row in place and keeps the selection, so delete can be chosen on b a
        // second time.
        choose(R.id.menu_delete).findViewById(R.id.btn_cancel).performClick();
        assertEquals(titles(), rows());

        Dialog delete = choose(R.id.menu_delete);
        assertEquals("Delete video", Host.text(delete, R.id.title_text));
        delete.findViewById(R.id.btn_ok).performClick();
        // Host.idle lets the delete work run before the file, the rows and the index are checked.
        Host.idle();

        assertFalse(new File(movies, "b.mp4").exists());
        assertTrue(new File(movies, "c.mp4").exists());
        assertFalse(rows().contains("b"));
        assertEquals(titles().size() - 1, rows().size());
        assertNull(actionMode());
        // The delete must also remove b's row from the media index, queried here by title.
        try (Cursor left = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, "title = ?", new String[]{"b"}, null)) {
            assertEquals(0, left.getCount());
        }
    }

    @Test
    public void afterADeleteTheSharedListsAreRescanned() {
        Host.longPress(list, titles().indexOf("b"));
        choose(R.id.menu_delete).findViewById(R.id.btn_ok).performClick();
        Host.idle();
        // Going back and opening all videos from the main screen's menu shows the lists built
        // again without b. All videos lists only a and c, and the Movies group at index 1 of the
        // static MainActivity.folderList is down to one video.
        activity.onBackPressed();

        shadowOf(main).clickMenuItem(R.id.nav_all_videos);
        AlVdoActivity allVideos = Robolectric.buildActivity(AlVdoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(List.of("a", "c"), Host.rows(allVideos.findViewById(R.id.rv_videos), R.id.tv_title));
        assertEquals("Movies", MainActivity.folderList.get(1).getName());
        assertEquals(1, MainActivity.folderList.get(1).getVideoCount());
    }
}
