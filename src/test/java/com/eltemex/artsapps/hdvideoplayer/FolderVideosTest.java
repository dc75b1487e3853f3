package com.eltemex.artsapps.hdvideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ActionMode;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The list of one folder's videos, opened by tapping the folder "Movies" on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FolderVideosTest extends VideoListJobs {

    @Override
    Intent open() {
        Host.tap(main.findViewById(R.id.rv_folders), 1);
        return shadowOf(main).getNextStartedActivity();
    }

    @Override
    ActionMode actionMode() {
        return ((VdoListActivity) activity).actionMode;
    }

    @Override
    List<String> titles() {
        return List.of("b", "c");
    }

    @Override
    String sizeOfTwo() {
        return "2.5 GB";
    }
}
