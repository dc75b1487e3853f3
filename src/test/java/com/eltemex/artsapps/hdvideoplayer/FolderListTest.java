/*
 * Drives MainActivity's folder list against a test media index. setUp makes three video files in
 * two folders: the storage root "0", shown as "Internal Storage" at row 0, and its "Movies" folder
 * at row 1. Each test then works the list through taps, long presses and the action mode's menu,
 * and checks rows, dialogs, files and index rows.
 */
package com.eltemex.artsapps.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import com.eltemex.artsapps.hdvideoplayer.d.FolderFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * The folder list of the main screen: open, refresh, selection, details and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderListTest {

    /**
     * A long, so sums of a few GiB, such as 2 * GIB, don't overflow int.
     */
    private static final long GIB = 1L << 30;

    /**
     * Each test gets a fresh folder, removed afterwards, so added or deleted files don't carry
     * over.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private File root;
    private File movies;
    private MainActivity activity;
    private FolderFragment fragment;
    private RecyclerView folders;

    @Before
    public void setUp() throws Exception {
        // Must come before the activity is built: the media index, permissions and inline
        // background tasks have to be in place when it first loads the folders.
        Host.start();
        root = new File(storage.getRoot(), "0");
        movies = new File(root, "Movies");
        Host.video(root, "home.mp4", GIB + GIB / 2);
        Host.video(movies, "b.mp4", GIB, "duration", "3723000", "resolution", "1920x1080");
        Host.video(movies, "a.mkv", GIB / 2, "duration", "65000", "resolution", "640x480");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work the activity posted during setup, so the folder rows exist before any test
        // reads them.
        Host.idle();
        fragment = (FolderFragment) activity.getFragmentManager().findFragmentByTag("home");
        folders = activity.findViewById(R.id.rv_folders);
    }

    private List<String> folderRows() {
        return Host.rows(folders, R.id.tv_folder_name, R.id.tv_total_videos);
    }

    private Dialog choose(int menuItem) {
        // Calls the handler directly with the fragment's current action mode, so a selection must
        // be started first or actionMode is null.
        fragment.onActionItemClicked(fragment.actionMode, fragment.actionMode.getMenu().findItem(menuItem));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void tappingAFolderListsItsVideosByTitle() {
        Host.tap(folders, 1);

        Intent open = shadowOf(activity).getNextStartedActivity();
        VdoListActivity list = Robolectric.buildActivity(VdoListActivity.class, open).setup().get();
        assertEquals("Movies", list.getSupportActionBar().getTitle());
        // a.mkv sorts before b.mp4 by title; 65000 ms shows as "01:05" and 3723000 ms as
        // "1:02:03".
        assertEquals(List.of("a | 01:05 | 640x480", "b | 1:02:03 | 1920x1080"),
                Host.rows(list.findViewById(R.id.rv_videos), R.id.tv_title, R.id.tv_duration, R.id.tv_resolution));
    }

    @Test
    public void pullToRefreshRescansTheMediaIndex() throws Exception {
        Host.video(root, "new.mp4", 10);

        fragment.onRefresh();
        Host.idle();

        // The root folder now counts home.mp4 and new.mp4; Movies is unchanged.
        assertEquals(List.of("Internal Storage | 2 Videos", "Movies | 2 Videos"), folderRows());
        assertFalse(fragment.swipeRefresh.isRefreshing());
    }

    @Test
    public void longPressStartsSelectionAndTapsToggleUntilNoneIsLeft() {
        Host.longPress(folders, 0);
        assertEquals("1 selected", fragment.actionMode.getTitle());

        Host.tap(folders, 1);
        assertEquals("2 selected", fragment.actionMode.getTitle());
        Host.tap(folders, 1);
        assertEquals("1 selected", fragment.actionMode.getTitle());
        // Untoggling the last selected folder ends the action mode, and no tap during selection
        // opened a list.
        Host.tap(folders, 0);
        assertNull(fragment.actionMode);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void detailsShowOneFolderOrTheCountAndTotalSizeOfSeveral() {
        Host.longPress(folders, 1);
        Dialog one = choose(R.id.menu_details);
        assertEquals("Movies", Host.text(one, R.id.folder_name));
        assertEquals(movies.getPath(), Host.text(one, R.id.folder_path));
        assertEquals("2", Host.text(one, R.id.total_videos));
        // 1 GiB plus 0.5 GiB is 1610612736 bytes, shown with 1024-based units as "1.5 GB".
        assertEquals("1.5 GB", Host.text(one, R.id.size));
        one.findViewById(R.id.btn_ok).performClick();
        assertFalse(one.isShowing());

        Host.tap(folders, 0);
        Dialog several = choose(R.id.menu_details);
        assertEquals("2", Host.text(several, R.id.total_selected));
        // Each folder holds 1.5 GiB, 3 GiB in all.
        assertEquals("3.0 GB", Host.text(several, R.id.video_size));
    }

    @Test
    public void deleteAsksFirstAndDeletesTheFoldersVideosOnOk() {
        Host.longPress(folders, 1);
        choose(R.id.menu_delete).findViewById(R.id.btn_cancel).performClick();
        assertTrue(new File(movies, "a.mkv").exists());
        assertEquals(2, folderRows().size());

        // The selection is still active after cancel, so the menu can be chosen again.
        Dialog delete = choose(R.id.menu_delete);
        assertEquals("Delete folder", Host.text(delete, R.id.title_text));
        delete.findViewById(R.id.btn_ok).performClick();
        Host.idle();

        assertFalse(new File(movies, "a.mkv").exists());
        assertFalse(new File(movies, "b.mp4").exists());
        // Only the selected folder's videos go; the root's own video stays.
        assertTrue(new File(root, "home.mp4").exists());
        assertEquals(List.of("Internal Storage | 1 Vdo"), folderRows());
        assertNull(fragment.actionMode);
        try (Cursor rows = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                null, null, null, null)) {
            // The index rows of the deleted videos are gone too, leaving only home.mp4's.
            assertEquals(1, rows.getCount());
        }
    }
}
