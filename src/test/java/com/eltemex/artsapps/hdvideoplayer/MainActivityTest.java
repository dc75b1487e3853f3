package com.eltemex.artsapps.hdvideoplayer;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void setUp() {
        Host.start();
    }

    @Test
    public void scansAndListsTheFoldersOfTheMediaIndex() throws Exception {
        File root = new File(storage.getRoot(), "emulated/0");
        Host.video(root, "b.mp4", 10);
        Host.video(root, "a.mp4", 20);
        Host.video(new File(root, "movies"), "c.mkv", 30);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle();

        assertEquals("HD Video Player", activity.getSupportActionBar().getTitle());
        assertEquals(List.of("Internal Storage | 2 Videos", "Movies | 1 Vdo"),
                Host.rows(activity.findViewById(R.id.rv_folders), R.id.tv_folder_name, R.id.tv_total_videos));
    }
}
