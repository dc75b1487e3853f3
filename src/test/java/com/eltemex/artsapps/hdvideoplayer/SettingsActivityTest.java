/*
 * Checks the settings screen: its title, the version text, and the reset dialog, whose yes button
 * wipes play history and brightness and restarts at the main screen while no keeps everything.
 * setUp stores a played mark, a resume position, resume-by-default and a brightness of 0.4 for
 * video "7", so each outcome can be seen.
 */
package com.eltemex.artsapps.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.eltemex.artsapps.hdvideoplayer.Utils.BrightnessUtils;
import com.eltemex.artsapps.hdvideoplayer.b.PlayHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SettingsActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        PlayHistory.setPlayed(activity, true, "7");
        PlayHistory.saveResumePosition(activity, 120000, "7");
        PlayHistory.setResumeByDefault(activity, true);
        BrightnessUtils.setBrightness(activity, 0.4f);
    }

    /**
     * Opens the dialog from the reset row and checks its message, so both reset tests start from
     * the same dialog.
     */
    private AlertDialog askReset() {
        activity.findViewById(R.id.LLreset).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Restart app to apply changes ?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void showsTheVersionOfTheManifest() {
        // The version text is the manifest's version name with a "V " prefix.
        assertEquals("V 1.0", ((TextView) activity.findViewById(R.id.tvversiondescription)).getText().toString());
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void resetClearsStoredDataAndRestartsTheApp() throws Exception {
        askReset().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The restart runs on a timer thread.
        for (int i = 0; i < 100 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(20);
        }
        Host.idle();

        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Only the clear-top bit is compared, so other flags on the intent may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertFalse(PlayHistory.isPlayed(activity, "7"));
        assertEquals(-1, PlayHistory.getResumePosition(activity, "7"));
        assertFalse(PlayHistory.isResumeByDefault(activity));
        // After the reset, brightness reads back as 101.0 instead of the 0.4 set in setUp.
        assertEquals(101.0f, BrightnessUtils.getBrightness(activity), 0f);
    }

    @Test
    public void noKeepsTheData() {
        AlertDialog dialog = askReset();
        // No dismisses the dialog and leaves the activity running, with every stored value as
        // setUp left it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();

        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        assertTrue(PlayHistory.isPlayed(activity, "7"));
        assertEquals(120000, PlayHistory.getResumePosition(activity, "7"));
        assertEquals(0.4f, BrightnessUtils.getBrightness(activity), 0f);
    }
}
