/*
 * Plays videos full screen with a MediaPlayer drawn on a resizable SurfaceView. The list of videos
 * and a start index come from the "video_info" bundle, or else the intent's data URI is played.
 * Surface creation drives setup: surfaceCreated calls preparePlayer, which builds the controller
 * once and prepares the player synchronously. onPrepared then sets the orientation, starts
 * playback, offers a resume position and counts the audio tracks. The activity is also the
 * controller's PlaybackControl, so control actions come back through start, pause, seekTo and
 * setAspectMode. Completion, next and previous save the position in PlayHistory and step
 * currentIndex around the list, wrapping at either end.
 */
package com.eltemex.artsapps.hdvideoplayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.widget.CompoundButtonCompat;

import com.eltemex.artsapps.hdvideoplayer.Utils.DisplayUtils;
import com.eltemex.artsapps.hdvideoplayer.Utils.FileUris;
import com.eltemex.artsapps.hdvideoplayer.VideoPlayer.ResizeSurfaceView;
import com.eltemex.artsapps.hdvideoplayer.VideoPlayer.VideoControllerView;
import com.eltemex.artsapps.hdvideoplayer.model.VideoItem2;
import com.eltemex.artsapps.hdvideoplayer.b.PlayHistory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VdoPlyActivity extends Activity implements SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener, VideoControllerView.PlaybackControl, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnCompletionListener {

    /**
     * Resized by setAspectMode, onVideoSizeChanged and onConfigurationChanged; its holder's
     * callbacks start and pause the player.
     */
    ResizeSurfaceView surfaceView;
    /**
     * Null until the first preparePlayer, and set back to null by onBackPressed; surfaceDestroyed
     * uses that null to choose between releasing and pausing.
     */
    VideoControllerView controller;
    /**
     * Replaced by a new instance on every preparePlayer and null after releasePlayer or a back
     * press, which is why most control methods check it for null first.
     */
    MediaPlayer mediaPlayer;

    private View videoContainer;

    private View loadingView;

    private String videoTitle;

    private Uri videoUri;
    private String videoPath;
    /**
     * Set true by onCompletion and false by onPrepared and start; the controller reads it through
     * isCompleted.
     */
    private boolean completed;
    /**
     * Video size captured in onPrepared; it stays 0 until then, and that 0 blocks the resizes in
     * onVideoSizeChanged and onConfigurationChanged.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Last aspect mode chosen through setAspectMode, reused when the configuration changes.
     */
    private String scaleMode = "Fit Screen";
    /**
     * Kept in a field so the track-choice listener can dismiss the dialog it belongs to.
     */
    AlertDialog audioTrackDialog;
    /**
     * Position in videoList of the video now playing; playNext sets it to -1 for a moment while
     * wrapping.
     */
    private int currentIndex;
    public List<VideoItem2> videoList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-title feature has to be requested before setContentView, which comes next.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_vdo_plr);


        Bundle bundle;
        bundle = getIntent().getBundleExtra("video_info");
        if (bundle != null) {
            // The list is read back by an unchecked cast, and get is called on video_index
            // directly, so the index must lie within the list.
            videoList = (List<VideoItem2>) bundle.getSerializable("video_list");
            currentIndex = bundle.getInt("video_index");
            videoPath = videoList.get(currentIndex).getPath();
            videoTitle = videoList.get(currentIndex).getTitle();

            // An empty or missing path ends the activity before any surface or player is set up.
            if (videoPath == null || videoPath.isEmpty()) {
                finish();
            } else {
                try {

                    // Any failure building the Uri is ignored and leaves videoUri unset for
                    // preparePlayer.
                    videoUri = FileUris.getUri(VdoPlyActivity.this, new File(videoPath));
                } catch (Exception e) {
                }
            }
        } else {
            // no video list given: play the URI the intent was opened with
            videoUri = getIntent().getData();
        }

        surfaceView = (ResizeSurfaceView) this.findViewById(R.id.videoSurface);
        videoContainer = this.findViewById(R.id.video_container);
        loadingView = this.findViewById(R.id.loading);

        SurfaceHolder videoHolder = surfaceView.getHolder();
        // Registering the callback is what starts playback: surfaceCreated calls preparePlayer
        // once the surface exists.
        videoHolder.addCallback(this);
        videoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere in the container restarts the controller's auto-hide countdown.
                controller.resetHideTimer();
            }
        });
    }

    /**
     * Used by playNext and playPrevious after they move currentIndex. It marks the video as
     * played, reloads path, title and Uri for the new index, shows the title and prepares a fresh
     * player. Any exception stops this silently.
     */
    private void playVideo() {
        try {
            PlayHistory.setPlayed(this, true, "" + videoList.get(currentIndex).getId());
            videoPath = videoList.get(currentIndex).getPath();
            videoTitle = videoList.get(currentIndex).getTitle();
            videoUri = FileUris.getUri(VdoPlyActivity.this,
                    new File(videoPath));
            controller.setVideoTitle(videoTitle);
            preparePlayer();
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The player is paused here only when the screen has gone off; leaving with the screen on
        // keeps it playing until the surface is destroyed. Exceptions, such as a null player, are
        // swallowed.
        try {

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = false;
            if (Build.VERSION.SDK_INT >= 20) {
                // If api verion 20 or greater
                isScreenOn = pm.isInteractive();
            } else {
                isScreenOn = pm.isScreenOn();
            }
            if (isScreenOn == false) {
                mediaPlayer.pause();
            }
        } catch (Exception e) {
        }


    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        // Only the first surface creation builds a player; the else branch reattaches an existing
        // one.
        if (mediaPlayer == null) {
            // On API 23 and above, playback waits for the system write-settings permission;
            // without it, the settings screen for this package opens and no player is created.
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.System.canWrite(this)) {
                    preparePlayer();
                } else {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + "com.eltemex.artsapps.hdvideoplayer"));
                    startActivity(intent);
                    Toast.makeText(this, "Please allow this permission after access video player", Toast.LENGTH_SHORT).show();
                }
            } else {
                preparePlayer();
            }
        } else {
            // A player already exists, so the surface was recreated: the player draws on the new
            // one. The listener is replaced so that a later prepare just starts playback.
            mediaPlayer.setDisplay(holder);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    VdoPlyActivity.this.mediaPlayer.start();
                }
            });
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // With no controller, either setup never finished or the back press already tore it down,
        // so everything is released. Otherwise the player is only paused and survives to be
        // reattached in surfaceCreated.
        if (controller == null) {
            releasePlayer();
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            // Reset comes before release, and nulling the field afterwards makes every null check
            // treat the player as gone.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void preparePlayer() {
        // Each call discards the previous player, so playVideo can call this to switch videos.
        releasePlayer();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mediaPlayer = new MediaPlayer();
        // Size changes are reported to onVideoSizeChanged, which resizes only after onPrepared has
        // stored the size.
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // The controller is built once and attached to videoSurfaceContainer; on later videos the
        // same controller is reused and reset to the start.
        if (controller == null) {
            VideoControllerView.Builder cb = new VideoControllerView.Builder(this, this);
            cb.setTitle(videoTitle);
            cb.setSurfaceView(surfaceView);
            cb.setVolumeEnabled(true);
            cb.setSeekEnabled(true);
            controller = cb.build((FrameLayout) findViewById(R.id.videoSurfaceContainer));
        } else {
            controller.resetToStart();
        }
        // The loading indicator stays up until onPrepared hides it.
        loadingView.setVisibility(View.VISIBLE);

        boolean prepared = false;
        try {
            mediaPlayer.setDataSource(this, videoUri);
            // prepare is synchronous, so the UI thread waits here until the media is ready or
            // fails.
            mediaPlayer.prepare();
            // The prepared listener is registered only after prepare has returned without an
            // exception.
            mediaPlayer.setOnPreparedListener(this);
            prepared = true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Any of the caught failures shows a toast and closes the activity.
        if (!prepared) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
            Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
            finish();
        }
        try {
            // The display is attached after preparing, on the success path and the failure path
            // alike; errors here are ignored.
            mediaPlayer.setDisplay(surfaceView.getHolder());
        } catch (Exception e) {
        }
    }


    /**
     * Rebuilt on every showAudioTrackDialog; row i of the dialog maps to tracks.get(i).
     */
    ArrayList<AudioTrack> tracks = new ArrayList<>();

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        try {
            loadingView.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            completed = false;
            videoHeight = mediaPlayer.getVideoHeight();
            videoWidth = mediaPlayer.getVideoWidth();
            // A wide video such as 1920x1080 locks to sensor landscape; a square or tall one such
            // as 1080x1080 locks to portrait.
            if (videoWidth > videoHeight) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            this.mediaPlayer.start();
            controller.updatePlayPauseIcon();
            // Completion is handled by onCompletion, which moves on to the next video.
            this.mediaPlayer.setOnCompletionListener(this);

            //for resume
            boolean isOk = videoList != null;
            boolean isSizeOk = videoList.size() > 0;
            if (isOk && isSizeOk) {
                long pos = PlayHistory.getResumePosition(this, "" + videoList.get(currentIndex).getId());
                // Resume is offered only for a saved position other than -1 or 0 in a video of at
                // least 30 minutes (1000 * 30 * 60 = 1,800,000 ms). The dialog appears only when
                // resume-by-default is off; otherwise playback resumes there at once.
                if (pos != -1 && pos != 0 && this.mediaPlayer.getDuration() >= 1000 * 30 * 60) {
                    if (PlayHistory.isResumeByDefault(this) == false) {
                        controller.refreshState();
                        showResumeDialog(pos);
                    } else {
                        // Resume-by-default skips the dialog and seeks straight to the saved
                        // millisecond position.
                        seekTo((int) pos);
                    }
                }
            }

            // Count the audio tracks
            int audioTrackCount = 0;
            for (MediaPlayer.TrackInfo trackInfo : this.mediaPlayer.getTrackInfo()) {
                if (trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                    audioTrackCount++;
                }
            }

            // The controller receives the audio track count; the track list itself is built in
            // showAudioTrackDialog.
            controller.setLanguageButtonVisible(audioTrackCount);
        } catch (Exception e) {
        }
    }

    /**
     * The checkbox writes the resume-by-default preference as soon as it is toggled, so checking
     * it makes later onPrepared calls seek without asking.
     */
    public void showResumeDialog(final long position) {
        CheckBox checkBox = new CheckBox(VdoPlyActivity.this);
        checkBox.setText("Use by default");
        checkBox.setTextColor(Color.WHITE);
        // Both states get the same grey, so the box tint does not change when it is checked.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        int[] colors = new int[]{
                Color.parseColor("#cccccc"),
                Color.parseColor("#cccccc")
        };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        CompoundButtonCompat.setButtonTintList(checkBox, colorStateList);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean b) {
                PlayHistory.setResumeByDefault(VdoPlyActivity.this, b);
            }
        });
        LinearLayout.LayoutParams lLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout layout = new LinearLayout(this);
        layout.setLayoutParams(lLayoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        params.gravity = Gravity.START;
        checkBox.setLayoutParams(params);
        // Padding values are raw pixels, not density-scaled.
        layout.setPadding(55, 10, 10, 10);
        layout.addView(checkBox);
        AlertDialog.Builder builder = new AlertDialog.Builder(VdoPlyActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setView(layout);
        builder.setTitle(videoList.get(currentIndex).getTitle());
        builder.setMessage("Do you wish to resume from where you stopped?");
        // Only RESUME seeks, and it goes through the controller; START OVER and cancel just
        // refresh the controller and leave playback where it is.
        builder.setPositiveButton("RESUME", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                controller.seekTo(position);
            }
        });
        builder.setNegativeButton("START OVER", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                controller.refreshState();

            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                controller.refreshState();
            }
        });
        builder.show();
    }

    @Override
    public void start() {
        // A new start clears the completed flag the controller reads.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            completed = false;
        }
    }

    @Override
    public void pause() {
        // Pausing only a playing player avoids calling pause in a state where it does not apply.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public int getDuration() {
        // 0 is reported when there is no player, as with getCurrentPosition below.
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void release() {
        // For the controller, release means stopping playback and closing the activity.
        releasePlayer();
        VdoPlyActivity.this.finish();
    }

    @Override
    public void seekTo(int i) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(i);
        }
    }

    @Override
    public void setAspectMode(String aspect) {
        scaleMode = aspect;
        // The screen size is used as the bounds, with the video size recorded in onPrepared.
        surfaceView.resize(DisplayUtils.getScreenWidth(this), DisplayUtils.getScreenHeight(this), videoWidth, videoHeight, scaleMode);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    @Override
    public int getBufferPercentage() {
        // No buffering progress is ever reported.
        return 0;
    }

    @Override
    public void toggleOrientation() {
        // Either landscape request switches to portrait; anything else switches to fixed
        // landscape, not sensor landscape.
        setRequestedOrientation((isLandscape()) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public boolean isLandscape() {
        // Both the LANDSCAPE request and onPrepared's SENSOR_LANDSCAPE count as landscape.
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }

    @Override
    public boolean isCompleted() {
        return completed;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // Acts only after onPrepared has stored a non-zero size. It fits to the container's size
        // and always uses "Fit Screen", whatever scaleMode is.
        if (videoHeight > 0 && videoWidth > 0) {
            surfaceView.resize(videoContainer.getWidth(), videoContainer.getHeight(), mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), "Fit Screen");
            surfaceView.setVideoSize(mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            // Completion marks the state, rewinds the controller and then advances, so the list
            // plays one video after another.
            completed = true;
            controller.resetToStart();
            playNext();
        } catch (Exception e) {
        }
    }

    public void playNext() {
        try {
            if (videoList != null) {
                if (videoList.size() == 0) {
                    finish();
                    return;
                }

                // Skips the save when currentIndex is -1, as it is during a wrap.
                if (currentIndex >= 0 && currentIndex < videoList.size()) {
                    PlayHistory.saveResumePosition(this, mediaPlayer.getCurrentPosition(), "" + videoList.get(currentIndex).getId());
                }
            }

            // With 3 videos and currentIndex 2: 3 is not below 3, so the index becomes -1 and the
            // recursive call skips the save, then 0 < 3 selects index 0. An empty list has already
            // finished; a null list throws on size, which is caught.
            if ((currentIndex + 1) < videoList.size()) {
                currentIndex = currentIndex + 1;
                playVideo();
            } else {
                // wrap around to the first video
                currentIndex = -1;
                playNext();
            }
        } catch (Exception e) {

        }
    }


    public void playPrevious() {
        try {
            if (videoList != null) {
                if (videoList.size() == 0) {
                    finish();
                    return;
                }

                if (currentIndex >= 0 && currentIndex < videoList.size()) {
                    PlayHistory.saveResumePosition(this, mediaPlayer.getCurrentPosition(), "" + videoList.get(currentIndex).getId());
                }
            }


            // Steps back with wraparound: with 3 videos, index 0 becomes 2 and index 2 becomes 1.
            currentIndex = (currentIndex - 1) >= 0 ? currentIndex - 1 : videoList.size() - 1;
            playVideo();
        } catch (Exception ignore) {

        }
    }

    /**
     * Pairs a MediaPlayer track index with the label shown in the selection dialog; -1 and an
     * empty name are left until set.
     */
    class AudioTrack {
        int trackIndex = -1;
        String trackName = "";

        public int getTrackIndex() {
            return trackIndex;
        }

        public void setTrackIndex(int trackIndex) {
            this.trackIndex = trackIndex;
        }

        public void setTrackName(String trackName) {
            this.trackName = trackName;
        }

        public String getTrackName() {
            return trackName;

        }

    }

    public void showAudioTrackDialog() {
        // The selected value is an index into getTrackInfo(); below API 21 it is taken as 1.
        int selectedTrackValue = Build.VERSION.SDK_INT >= 21 ? mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) : 1;
        tracks.clear();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                controller.refreshState();
        }

        int trackCounter = 0;
        int selectedIndex = -1;

        // Adding all the tracks found in the video file
        for (int i = 0; i < mediaPlayer.getTrackInfo().length; ++i) {
            MediaPlayer.TrackInfo trackInfo = mediaPlayer.getTrackInfo()[i];
            if (trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                // Converts the player's overall track index into a row among audio tracks only.
                // For tracks [video, audio, audio] with 2 selected, selectedIndex is 1 and the
                // rows are "Track 1" and "Track 2"; -1 leaves no row checked.
                if (selectedTrackValue == i) {
                    selectedIndex = trackCounter;
                }
                trackCounter++;
                AudioTrack audioTrack = new AudioTrack();
                audioTrack.setTrackIndex(i);
                audioTrack.setTrackName("Track " + trackCounter);
                tracks.add(audioTrack);
            }
        }

        CharSequence listCSeq[] = new CharSequence[tracks.size()];
        for (int i = 0; i < tracks.size(); i++) {
            listCSeq[i] = tracks.get(i).getTrackName();
        }


        AlertDialog.Builder trackSelector = new AlertDialog.Builder(VdoPlyActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        trackSelector.setTitle("Select audio track");
        trackSelector.setSingleChoiceItems(listCSeq, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int item) {
                // The choice is applied through the overall track index stored in AudioTrack, not
                // the row number.
                mediaPlayer.selectTrack(tracks.get(item).getTrackIndex());
                controller.fastForwardWithText();
                audioTrackDialog.dismiss();
            }
        });

        trackSelector.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mediaPlayer == null) return;
                // Cancelling refreshes the controller only when the player is not playing.
                if (!mediaPlayer.isPlaying())
                    controller.refreshState();
            }
        });


        audioTrackDialog = trackSelector.create();
        audioTrackDialog.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false means the activity never consumes touches itself; taps are handled by
        // the container's click listener.
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (videoWidth > 0 && videoHeight > 0) {
            // The surface view's current size is passed as the video size, with the last
            // scaleMode, once onPrepared has recorded a video size.
            surfaceView.resize(DisplayUtils.getScreenWidth(this), DisplayUtils.getScreenHeight(this), surfaceView.getWidth(), surfaceView.getHeight(), scaleMode);
        }
    }

    @Override
    public void onBackPressed() {
        if (controller == null) return;
        // Back does nothing while the controller is locked or absent.
        if (controller.isLocked()) return;
        if (videoList != null) {
            if (currentIndex >= 0 && currentIndex < videoList.size()) {
                PlayHistory.saveResumePosition(this, mediaPlayer.getCurrentPosition(), "" + videoList.get(currentIndex).getId());
            }
        }
        // The player is stopped and released here directly. Nulling controller makes a later
        // surfaceDestroyed take its release path, which then finds no player.
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        controller = null;
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A player still playing at resume is paused, so playback continues only when the
        // controller calls start.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }
}
