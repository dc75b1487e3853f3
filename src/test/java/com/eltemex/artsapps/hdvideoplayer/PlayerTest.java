/*
 * Runs the video player activity end to end. setUp places three videos in a Movies folder,
 * registers their durations with ShadowMediaPlayer, and gives every new MediaPlayer a zero-length
 * source at creation; it then reads the list back through VideoDeleter so tests can start the
 * player by index. open builds the activity, fires the fake surface's created callbacks and waits
 * half a second so prepare and start can run; play wraps open with the bundle a list screen
 * passes. Tests then click, drag and press back as a user would, and check title, times, icons,
 * surface size, orientation, saved history and the media player's state.
 */
package com.eltemex.artsapps.hdvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltemex.artsapps.hdvideoplayer.Utils.BrightnessUtils;
import com.eltemex.artsapps.hdvideoplayer.Utils.VideoDeleter;
import com.eltemex.artsapps.hdvideoplayer.b.PlayHistory;
import com.eltemex.artsapps.hdvideoplayer.model.VideoItem2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * The player. The test does the host's part: write-settings access, the surface callback and the
 * media info of each file (durations of 1, 40 and 1.5 minutes; 1280x720 video, two audio tracks).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerTest.DevicePlayer.class)
public class PlayerTest {

    /**
     * What a device's player tells of the media: its video size and tracks, and a duration of 0
     * before it has a source.
     */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        /**
         * Starts at index 1, the first audio track, because getTrackInfo puts the video track at
         * index 0.
         */
        private int selectedAudio = 1;
        /**
         * Counts setDisplay calls, so a test can see when a new surface is handed to the player.
         */
        int displaysSet;

        /**
         * Only counts; the parent's setDisplay is not called.
         */
        @Implementation
        protected void setDisplay(SurfaceHolder holder) {
            displaysSet++;
        }

        /**
         * The fixed 1280x720 video size is what the scale-mode sizes in
         * controlsScaleLockRotateAndClose are worked out from.
         */
        @Implementation
        protected int getVideoWidth() {
            return 1280;
        }

        @Implementation
        protected int getVideoHeight() {
            return 720;
        }

        /**
         * TrackInfo has no public constructor, so its (int, MediaFormat) constructor is reached by
         * reflection; the result is one video track and two audio tracks.
         */
        @Implementation
        protected MediaPlayer.TrackInfo[] getTrackInfo() throws Exception {
            Constructor<MediaPlayer.TrackInfo> track = MediaPlayer.TrackInfo.class
                    .getDeclaredConstructor(int.class, MediaFormat.class);
            track.setAccessible(true);
            return new MediaPlayer.TrackInfo[]{
                    track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO, new MediaFormat()),
                    track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, new MediaFormat()),
                    track.newInstance(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO, new MediaFormat())};
        }

        /**
         * Returns the same index whatever type is asked for; the player asks for the audio track.
         */
        @Implementation
        protected int getSelectedTrack(int type) {
            return selectedAudio;
        }

        /**
         * Stores the choice so that getSelectedTrack reflects it, as the language test checks.
         */
        @Implementation
        protected void selectTrack(int index) {
            selectedAudio = index;
        }
    }

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private List<VideoItem2> videos;
    /**
     * The Uri of v0, kept for the test that opens the player with a view intent.
     */
    private Uri first;

    @Before
    public void setUp() throws Exception {
        Host.start();
        // With write-settings access refused, the player sends the user to settings instead of
        // playing, as withoutWriteSettingsAccessOpensTheSettingsOfThisApp shows.
        VideoListJobs.allowWriteSettings(true);
        // A mid value of the 0–255 system range gives the brightness gesture a known start.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        File folder = storage.newFolder("Movies");
        // 1 minute, 40 minutes and 1.5 minutes in ms. The resume test uses the 40-minute v1 and
        // expects no prompt for v0.
        int[] durations = {60000, 2400000, 90000};
        for (int i = 0; i < durations.length; i++) {
            Uri uri = Uri.fromFile(Host.video(folder, "v" + i + ".mp4", 100));
            // The second MediaInfo argument is the prepare delay; 0 lets prepare finish without
            // waiting.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri),
                    new ShadowMediaPlayer.MediaInfo(durations[i], 0));
            first = i == 0 ? uri : first;
        }
        // Every new MediaPlayer gets the "none" source with zero duration at creation, so its
        // duration reads 0 until the player sets the real file.
        DataSource none = DataSource.toDataSource("none");
        ShadowMediaPlayer.addMediaInfo(none, new ShadowMediaPlayer.MediaInfo(0, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.doSetDataSource(none));
        // Reads the videos through the app's own query, so ids and order match what the player
        // receives.
        videos = new VideoDeleter(context).getVideos();
    }

    /**
     * The activity is set up, then surfaceCreated is fired on every callback of the fake holder,
     * since no real surface is made; Host.wait(500) lets prepare and start run.
     */
    private VdoPlyActivity open(Intent intent) {
        VdoPlyActivity player = Robolectric.buildActivity(VdoPlyActivity.class, intent).setup().get();
        SurfaceHolder holder = player.surfaceView.getHolder();
        for (SurfaceHolder.Callback callback : shadowOf(player.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Host.wait(500);
        return player;
    }

    private VdoPlyActivity play(int index) {
        // The keys are the ones the player reads: the index and the whole list, copied into an
        // ArrayList so it can be put as a Serializable.
        Bundle info = new Bundle();
        info.putInt("video_index", index);
        info.putSerializable("video_list", (Serializable) new ArrayList<>(videos));
        return open(new Intent(context, VdoPlyActivity.class).putExtra("video_info", info));
    }

    private static String text(VdoPlyActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private static void click(VdoPlyActivity player, int id) {
        player.findViewById(id).performClick();
        Host.idle();
    }

    /**
     * getCreatedFromResId gives the resource the button's drawable came from, so icons compare as
     * R.mipmap ids.
     */
    private static int icon(VdoPlyActivity player, int id) {
        return shadowOf(((ImageButton) player.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Sends a down, four evenly spaced moves 10 ms apart and an up at 50 ms; a drag from 0.75 to
     * 0.5 of the height moves 1/16 of the height per step.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int step = 1; step <= 4; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, toX, toY, 0));
        Host.idle();
    }

    @Test
    public void playsTheChosenVideoWithItsTitleAndTimesAndTogglesAndSeeks() {
        VdoPlyActivity player = play(1);

        assertTrue(player.isPlaying());
        assertEquals("v1", text(player, R.id.top_title));
        // The bottom time shows v1's full duration, 2,400,000 ms, as 40:00.
        assertEquals("40:00", text(player, R.id.bottom_time));
        // An hour field is added only from one hour up: 3,723,000 ms is 1 h 2 min 3 s. 59,999 ms
        // is cut down to 59 s and shown with two-digit minutes.
        assertEquals("1:02:03", player.controller.formatTime(3723000));
        assertEquals("00:59", player.controller.formatTime(59999));
        assertEquals(R.mipmap.ic_pause, icon(player, R.id.bottom_pause));

        click(player, R.id.bottom_pause);
        assertFalse(player.isPlaying());
        assertEquals(R.mipmap.ic_play, icon(player, R.id.bottom_pause));
        click(player, R.id.bottom_pause);
        assertTrue(player.isPlaying());

        SeekBar seekBar = player.findViewById(R.id.bottom_seekbar);
        // x is a quarter of the way along the track between its paddings; a tap there seeks to
        // about a quarter of 40 minutes, 600,000 ms, within 1% of the duration.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) / 4f;
        long down = SystemClock.uptimeMillis();
        seekBar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_UP, x, 5, 0));
        Host.idle();
        assertEquals(600000, player.getCurrentPosition(), 2400000 / 100);
    }

    @Test
    public void nextAndPreviousWrapCompletionPlaysNextAndBackSavesThePosition() {
        // Starting at the last of three videos, next wraps round to v0, and previous from v0 wraps
        // round to v2.
        VdoPlyActivity player = play(2);
        click(player, R.id.bottom_next);
        assertEquals("v0", text(player, R.id.top_title));
        click(player, R.id.bottom_previous);
        assertEquals("v2", text(player, R.id.top_title));
        click(player, R.id.bottom_previous);
        assertEquals("v1", text(player, R.id.top_title));

        // The end of v1 moves on to v2, which is playing after the wait.
        shadowOf(player.mediaPlayer).invokeCompletionListener();
        Host.wait(500);
        assertEquals("v2", text(player, R.id.top_title));
        assertTrue(player.isPlaying());

        // Back saves the current position, 30 s, under the video id as a string, then finishes the
        // activity.
        player.seekTo(30000);
        Host.idle();
        player.onBackPressed();
        assertEquals(30000, PlayHistory.getResumePosition(context, "" + videos.get(2).getId()), 1000);
        assertTrue(player.isFinishing());
    }

    @Test
    public void offersToResumeALongVideoUnlessResumeIsTheDefault() {
        String id = "" + videos.get(1).getId();
        // A saved 10-minute position on the 40-minute video brings up the prompt.
        PlayHistory.saveResumePosition(context, 600000, id);

        play(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Do you wish to resume from where you stopped?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The label is read after the click; the dialog object still holds its buttons once
        // dismissed.
        assertEquals("START OVER", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        VdoPlyActivity player = play(1);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view has the "Use by default" checkbox as its first child; ticking
        // it and resuming seeks to the saved 600,000 ms and turns resume-by-default on.
        CheckBox useByDefault = (CheckBox) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals("Use by default", useByDefault.getText().toString());
        useByDefault.setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(600000, player.getCurrentPosition(), 1000);
        assertTrue(player.isPlaying());
        assertTrue(PlayHistory.isResumeByDefault(context));

        // The reset clears the latest dialog, so a null shows that no new prompt came up and the
        // player resumed by itself.
        ShadowAlertDialog.reset();
        player = play(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(600000, player.getCurrentPosition(), 1000);
        play(0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void controlsScaleLockRotateAndClose() {
        VdoPlyActivity player = play(0);
        // Each fullscreen click moves to the next mode: from the starting Fit Screen the first
        // click gives Crop, and the fourth comes back to Fit Screen.
        String[] modes = {"Crop", "Stretch", "100%", "Fit Screen"};
        // Stretch shows the surface area is 320x470. Crop scales the 1280x720 video by 470/720 =
        // 0.653, giving 835x470; Fit Screen scales it by 320/1280 = 0.25, giving 320x180.
        int[][] sizes = {{835, 470}, {320, 470}, {1280, 720}, {320, 180}};
        for (int i = 0; i < modes.length; i++) {
            click(player, R.id.bottom_fullscreen);
            assertEquals(modes[i], text(player, R.id.tv_info));
            ViewGroup.LayoutParams surface = player.surfaceView.getLayoutParams();
            assertEquals(modes[i], sizes[i][0] + "x" + sizes[i][1], surface.width + "x" + surface.height);
        }

        // Locking hides pause and the seek bar, and back then does nothing; unlocking shows the
        // controls again.
        click(player, R.id.bottom_lock);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.bottom_pause).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.bottom_seekbar).getVisibility());
        player.onBackPressed();
        assertFalse(player.isFinishing());
        click(player, R.id.bottom_lock);
        assertEquals(View.VISIBLE, player.findViewById(R.id.bottom_pause).getVisibility());

        // The player starts in sensor landscape; rotation switches to portrait and then to fixed
        // landscape.
        int before = player.getRequestedOrientation();
        click(player, R.id.ib_rotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        click(player, R.id.ib_rotation);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, before);

        // The top back button releases the player, leaving the field null, and finishes the
        // activity.
        click(player, R.id.top_back);
        assertNull(player.mediaPlayer);
        assertTrue(player.isFinishing());
    }

    @Test
    public void gesturesChangeBrightnessVolumeAndPositionAndTapTogglesTheControls() {
        VdoPlyActivity player = play(1);
        View controls = player.controller;
        float height = player.getResources().getDisplayMetrics().heightPixels;
        float width = player.getResources().getDisplayMetrics().widthPixels;
        float brightness = player.getWindow().getAttributes().screenBrightness;

        // On the left half, an upward drag of a quarter of the height raises window brightness by
        // about 0.25, and BrightnessUtils stores the new value.
        drag(controls, width / 4, height * 0.75f, width / 4, height / 2);
        assertEquals(brightness + 0.25f, player.getWindow().getAttributes().screenBrightness, 0.02f);
        assertEquals(player.getWindow().getAttributes().screenBrightness, BrightnessUtils.getBrightness(context), 0f);

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Starting from volume 2, an upward drag of half the height on the right half adds about
        // half the maximum, within 1 for rounding.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        drag(controls, width * 0.75f, height * 0.75f, width * 0.75f, height * 0.25f);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        assertEquals(2 + max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC), 1);

        // Pausing at 10 s keeps playback from moving the position; a drag of half the width to the
        // right adds 800 ms (10,000 to 10,800), and to the left takes 800 ms off.
        player.mediaPlayer.pause();
        player.seekTo(10000);
        Host.idle();
        drag(controls, width / 4, height / 2, width * 0.75f, height / 2);
        assertEquals(10800, player.getCurrentPosition(), 1);
        player.seekTo(10000);
        Host.idle();
        drag(controls, width * 0.75f, height / 2, width / 4, height / 2);
        assertEquals(9200, player.getCurrentPosition(), 1);

        // After 7 s the controls have hidden on their own; a drag with no movement counts as a
        // tap, which shows them, and a second tap hides them.
        Host.wait(7000);
        assertFalse(player.controller.isControlsShowing());
        drag(controls, width / 2, height / 2, width / 2, height / 2);
        Host.wait(1000);
        assertTrue(player.controller.isControlsShowing());
        drag(controls, width / 2, height / 2, width / 2, height / 2);
        Host.wait(1000);
        assertFalse(player.controller.isControlsShowing());
    }

    @Test
    public void aSurfaceMadeAgainWhenTheUserReturnsIsGivenToThePlayer() {
        VdoPlyActivity player = play(0);
        DevicePlayer device = Shadow.extract(player.mediaPlayer);
        int before = device.displaysSet;
        SurfaceHolder holder = player.surfaceView.getHolder();
        // Destroying and creating the surface again is what happens when the user leaves and
        // returns; the player must call setDisplay exactly once more.
        for (SurfaceHolder.Callback callback : shadowOf(player.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(holder);
            callback.surfaceCreated(holder);
        }
        assertEquals(before + 1, device.displaysSet);
    }

    @Test
    public void playsTheUriItIsOpenedWith() {
        // A view intent with a file Uri plays that Uri; next is hidden because there is no list to
        // move through.
        VdoPlyActivity player = open(new Intent(Intent.ACTION_VIEW).setDataAndType(first, "video/mp4"));

        assertTrue(player.isPlaying());
        assertEquals(first, shadowOf(player.mediaPlayer).getSourceUri());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.bottom_next).getVisibility());
    }

    @Test
    public void withoutWriteSettingsAccessOpensTheSettingsOfThisApp() {
        // With write-settings access refused no media player is made, and the
        // manage-write-settings screen for this package is opened.
        VideoListJobs.allowWriteSettings(false);
        VdoPlyActivity player = play(0);

        assertNull(player.mediaPlayer);
        Intent settings = shadowOf(player).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.getAction());
        assertEquals("package:com.eltemex.artsapps.hdvideoplayer", settings.getDataString());
    }

    @Test
    public void languageButtonSelectsAnotherAudioTrack() {
        VdoPlyActivity player = play(0);
        assertEquals(View.VISIBLE, player.findViewById(R.id.top_languageTrack).getVisibility());

        // Both audio tracks are listed, and the first, "Track 1", is checked because the selected
        // index 1 is the first audio track. Choosing list item 1 selects track index 2, one past
        // the item position, and closes the dialog.
        click(player, R.id.top_languageTrack);
        AlertDialog tracks = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = tracks.getListView();
        assertEquals(2, items.getCount());
        assertEquals("Track 1", items.getItemAtPosition(0));
        assertEquals(0, items.getCheckedItemPosition());
        shadowOf(items).performItemClick(1);
        Host.idle();
        assertEquals(2, player.mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO));
        assertFalse(tracks.isShowing());
    }
}
