/*
 * Runs the shared video-list checks of its base class on the all-videos screen, which lists every
 * video of the media index by title.
 */
package com.eltemex.artsapps.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ActionMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The list of all videos, opened by the main menu's "All videos".
 */
@RunWith(RobolectricTestRunner.class)
public class AllVideosTest extends VideoListJobs {

    @Override
    Intent open() {
        // Robolectric records the started activity instead of launching it, so its intent is
        // returned for the caller to start.
        shadowOf(main).clickMenuItem(R.id.nav_all_videos);
        return shadowOf(main).getNextStartedActivity();
    }

    @Override
    ActionMode actionMode() {
        return ((AlVdoActivity) activity).actionMode;
    }

    @Override
    List<String> titles() {
        return List.of("a", "b", "c");
    }

    @Override
    String sizeOfTwo() {
        return "3.0 GB";
    }

    @Test
    public void isTitledAllVideos() {
        assertEquals("All Videos", activity.getSupportActionBar().getTitle());
    }
}
