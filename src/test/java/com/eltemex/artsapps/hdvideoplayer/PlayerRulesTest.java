/*
 * Checks, from one set of numbers, the size ResizeSurfaceView gives itself in each scale mode. It
 * also checks that PlayHistory keeps played marks and resume positions apart per video id, and
 * what it returns before anything is saved.
 */
package com.eltemex.artsapps.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.FrameLayout;

import com.eltemex.artsapps.hdvideoplayer.VideoPlayer.ResizeSurfaceView;
import com.eltemex.artsapps.hdvideoplayer.b.PlayHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the player rests on: surface sizes per scale mode and play history.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerRulesTest {

    /**
     * Used both to build the view and as the context for every PlayHistory call.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Reads the size from the layout params, so resize must write its result there.
     */
    private static String size(ResizeSurfaceView view) {
        return view.getLayoutParams().width + "x" + view.getLayoutParams().height;
    }

    @Test
    public void sizesATallVideoPerModeAndLeavesAnUnknownSizeAlone() {
        ResizeSurfaceView surface = new ResizeSurfaceView(context, null);
        // The starting 10x20 differs from every expected size, so each assertion shows that resize
        // changed the params.
        surface.setLayoutParams(new FrameLayout.LayoutParams(10, 20));

        // The numbers trace as a 1000x500 area and a 300x600 video. Fit Screen scales by
        // min(1000/300, 500/600) = 0.833, giving 250x500; Crop scales by the larger 3.33, giving
        // 1000x2000.
        surface.resize(1000, 500, 300, 600, "Fit Screen");
        assertEquals("250x500", size(surface));
        surface.resize(1000, 500, 300, 600, "Crop");
        assertEquals("1000x2000", size(surface));
        surface.resize(1000, 500, 300, 600, "Stretch");
        assertEquals("1000x500", size(surface));
        surface.resize(1000, 500, 300, 600, "100%");
        assertEquals("300x600", size(surface));
        // With a zero video size the params keep the last size, 300x600, instead of being
        // rescaled.
        surface.resize(1000, 500, 0, 0, "Fit Screen");
        assertEquals("300x600", size(surface));
    }

    @Test
    public void keepsPlayedMarksAndPositionsPerVideo() {
        // An unknown id reads as position -1 and not played, and resume-by-default starts off.
        assertEquals(-1, PlayHistory.getResumePosition(context, "1"));
        assertFalse(PlayHistory.isPlayed(context, "1"));
        assertFalse(PlayHistory.isResumeByDefault(context));

        PlayHistory.setPlayed(context, true, "1");
        // 4000000000 is beyond int range, so the position is stored and read back as a long
        // without being cut down.
        PlayHistory.saveResumePosition(context, 4000000000L, "1");
        PlayHistory.setResumeByDefault(context, true);

        assertTrue(PlayHistory.isPlayed(context, "1"));
        // Values are kept per id: setting "1" leaves "2" unplayed and without a position.
        assertFalse(PlayHistory.isPlayed(context, "2"));
        assertEquals(4000000000L, PlayHistory.getResumePosition(context, "1"));
        assertEquals(-1, PlayHistory.getResumePosition(context, "2"));
        assertTrue(PlayHistory.isResumeByDefault(context));
    }
}
