/*
 * Checks the deleter against a fixed tree in a temporary folder: Movies holds a 1 GiB a and a 3
 * GiB b, Movies/clips holds c, and a sibling Movies_old holds d. The tests read folder groups and
 * video lists and mark one folder's videos played through PlayHistory. They also delete by video
 * id and by folder path, and read the lists again after each change.
 */
package com.eltemex.artsapps.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eltemex.artsapps.hdvideoplayer.Utils.VideoDeleter;
import com.eltemex.artsapps.hdvideoplayer.b.PlayHistory;
import com.eltemex.artsapps.hdvideoplayer.model.VideoItem;
import com.eltemex.artsapps.hdvideoplayer.model.VideoItem2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoDeleterTest {

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final VideoDeleter deleter = new VideoDeleter(RuntimeEnvironment.getApplication());
    private File movies;
    private File clips;
    /**
     * Movies_old begins with the same letters as Movies, so its 20-byte d must stay out of the
     * Movies group; otherwise the 4 GiB total checked below would be off by 20.
     */
    private File moviesOld;

    @Before
    public void setUp() throws Exception {
        Host.start();
        movies = new File(storage.getRoot(), "Movies");
        clips = new File(movies, "clips");
        moviesOld = new File(storage.getRoot(), "Movies_old");
        // b is made before a, so the title order checked later cannot come from the order of
        // creation.
        Host.video(movies, "b.mp4", 3L << 30);
        Host.video(movies, "a.mp4", 1L << 30);
        Host.video(clips, "c.mp4", 10);
        Host.video(moviesOld, "d.mp4", 20);
    }

    private static List<String> titles(List<VideoItem2> videos) {
        List<String> titles = new ArrayList<>();
        for (VideoItem2 video : videos) {
            titles.add(video.getTitle());
        }
        return titles;
    }

    @Test
    public void groupsVideosByTheirOwnFolderWithCountAndTotalSize() {
        List<VideoItem> folders = deleter.getFolders();

        // There is one group per folder that holds videos directly. c counts for clips, not for
        // Movies, so Movies has 2 videos and 1 GiB + 3 GiB = 4 GiB.
        assertEquals(3, folders.size());
        VideoItem first = folders.get(0);
        assertEquals("Movies", first.getName());
        assertEquals(movies.getPath(), first.getPath());
        assertEquals(2, first.getVideoCount());
        assertEquals(4L << 30, first.getSize());
        assertTrue(first.isNew());
        assertEquals("clips", folders.get(1).getName());
        assertEquals(1, folders.get(1).getVideoCount());

        // Marking every video of Movies as played, by its id as a string, turns the folder's new
        // flag off; a fresh getFolders call reads the flag again.
        for (VideoItem2 video : deleter.getVideos(movies.getPath())) {
            PlayHistory.setPlayed(RuntimeEnvironment.getApplication(), true, "" + video.getId());
        }
        assertFalse(deleter.getFolders().get(0).isNew());
    }

    @Test
    public void listsAllVideosOrOnlyThoseDirectlyInAFolderByTitle() {
        // The whole list comes in title order a, b, c, d. The folder list holds only a and b and
        // leaves out c, which sits in a subfolder.
        assertEquals(List.of("a", "b", "c", "d"), titles(deleter.getVideos()));
        assertEquals(List.of("a", "b"), titles(deleter.getVideos(movies.getPath())));
        // Index 1 of the sorted list is b, 3 << 30 bytes, shown as 3.0 GB.
        VideoItem2 b = deleter.getVideos().get(1);
        assertEquals("3.0 GB", b.getSizeText());
        assertEquals(3L << 30, b.getSizeBytes());
    }

    @Test
    public void deletesVideosAndFoldersWithTheirFilesButNotSubFolders() {
        List<VideoItem2> videos = deleter.getVideos();
        // Index 3 is d, so deleting by its id removes both its file and its entry.
        deleter.deleteVideos(List.of(videos.get(3).getId()));
        assertFalse(new File(moviesOld, "d.mp4").exists());
        assertEquals(List.of("a", "b", "c"), titles(deleter.getVideos()));

        // Deleting the Movies folder removes its own files but leaves clips and the c inside it.
        deleter.deleteFolders(List.of(movies.getPath()));
        assertFalse(new File(movies, "a.mp4").exists());
        assertFalse(new File(movies, "b.mp4").exists());
        assertTrue(new File(clips, "c.mp4").exists());
        assertEquals(List.of("c"), titles(deleter.getVideos()));
    }
}
