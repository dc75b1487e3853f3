/*
 * Builds each adapter over a list the test owns. It toggles rows in mixed order and checks the
 * count and the ascending positions. It then removes items, clears the selection and reads the
 * test's own list after the removals.
 */
package com.eltemex.artsapps.hdvideoplayer.c;

import static org.junit.Assert.assertEquals;

import com.eltemex.artsapps.hdvideoplayer.model.VideoItem;
import com.eltemex.artsapps.hdvideoplayer.model.VideoItem2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection in the folder and video adapters: toggling, ascending positions for the callers'
 * backward removal, and removal from the list shared with the caller.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

    @Test
    public void folderSelectionTogglesAndRemovalFromTheEndKeepsPositionsValid() {
        List<VideoItem> folders = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c", "d"}) {
            folders.add(new VideoItem(name, "/" + name));
        }
        FolderAdapter adapter = new FolderAdapter(RuntimeEnvironment.getApplication(), folders);
        // The rows are toggled as 3, 0, then 1 twice, so 1 ends unselected. Two stay selected, and
        // positions come back as 0, 3 even though 3 was picked first.
        adapter.toggleSelection(3);
        adapter.toggleSelection(0);
        adapter.toggleSelection(1);
        adapter.toggleSelection(1);
        assertEquals(2, adapter.getSelectedCount());
        List<Integer> selected = adapter.getSelectedPositions();
        assertEquals(List.of(0, 3), selected);

        // Removing 3 first leaves 0 still pointing at a. Removing 0 first would shift d to index 2
        // and leave 3 past the end of the three rows left.
        for (int i = selected.size() - 1; i >= 0; i--) {
            adapter.removeItem(selected.get(i));
        }
        assertEquals(2, folders.size());
        assertEquals("b", folders.get(0).getName());
        assertEquals("c", folders.get(1).getName());
        // clearSelection brings the count to zero even after the selected items are gone.
        adapter.clearSelection();
        assertEquals(0, adapter.getSelectedCount());
    }

    @Test
    public void videoSelectionTogglesAndClears() {
        List<VideoItem2> videos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // The items get ids 0 to 2 and titles t0 to t2; the other fields play no part in
            // selection.
            videos.add(new VideoItem2(i, "t" + i, "n", "/p", "", "", "", "", "", 0));
        }
        VideoAdapter adapter = new VideoAdapter(RuntimeEnvironment.getApplication(), videos);
        adapter.toggleSelection(2);
        adapter.toggleSelection(1);
        // Rows picked as 2 then 1 are still read back ascending, and toggling 2 again drops it,
        // leaving only 1.
        assertEquals(List.of(1, 2), adapter.getSelectedPositions());
        adapter.toggleSelection(2);
        assertEquals(List.of(1), adapter.getSelectedPositions());
        // removeItem shrinks the test's own list from 3 items to 2.
        adapter.removeItem(1);
        assertEquals(2, videos.size());
        adapter.clearSelection();
        assertEquals(0, adapter.getSelectedCount());
    }
}
