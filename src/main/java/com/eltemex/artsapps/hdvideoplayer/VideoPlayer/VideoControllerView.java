/*
 * Implements an overlay of playback controls that sits on top of a video surface and drives a
 * PlaybackControl: a top bar (back, title, audio-track button) and a bottom bar (play/pause,
 * previous/next, seek bar, times, scale mode, lock, rotation). The Builder collects options and
 * the anchor view group; the constructor applies a starting window brightness, inflates and wires
 * the layout, then calls show(). show() and hideControls() slide the bars in and out, while a
 * weakly referenced Handler runs a 6 second fade-out timer and a once-per-second progress refresh,
 * both keyed on the shared controlsShowing and seeking flags. Brightness and volume changes are
 * measured from a baseline captured at the start of a touch gesture and cleared on ACTION_UP in
 * onTouchEvent.
 */
package com.eltemex.artsapps.hdvideoplayer.VideoPlayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltemex.artsapps.hdvideoplayer.R;
import com.eltemex.artsapps.hdvideoplayer.VdoPlyActivity;
import com.eltemex.artsapps.hdvideoplayer.playback.PlaybackCallback;
import com.eltemex.artsapps.hdvideoplayer.Utils.BrightnessUtils;
import com.eltemex.artsapps.hdvideoplayer.Utils.DisplayUtils;
import com.eltemex.artsapps.hdvideoplayer.Utils.FormatUtils;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Formatter;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class VideoControllerView extends FrameLayout implements PlaybackCallback {

    private static final int MESSAGE_FADE_OUT = 1;
    private static final int MESSAGE_SHOW_PROGRESS = 2;
    /**
     * Delay in milliseconds before a MESSAGE_FADE_OUT hides the bars; show() restarts it on every
     * call.
     */
    private static final long HIDE_TIMEOUT = 6000L;
    /**
     * Period of the progress refresh; the handler aligns each tick to the next whole second of
     * playback position.
     */
    private static final int SHOW_TIME_MILLIS = 1000;
    private static final int MILLISECONDS_PER_SECOND = 1000;
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int MINUTES_PER_HOUR = 60;
    private static final int SECONDS_PER_HOUR = 3600;
    private static final String FORMAT_HOURS = "%d:%02d:%02d";
    private static final String FORMAT_MINUTES = "%02d:%02d";

    /**
     * Labels passed to PlaybackControl.setAspectMode and shown by showInfo; the same index selects
     * the matching entry in scaleModeIcons.
     */
    public String[] scaleModeLabels = { "Fit Screen", "Crop", "Stretch", "100%" };
    /**
     * Icon set on the scale button after a mode is applied, at the same index as the applied
     * label; for example applying "Crop" sets ic_stretch.
     */
    public int[] scaleModeIcons = { R.mipmap.ic_crop, R.mipmap.ic_stretch,
            R.mipmap.ic_100, R.mipmap.ic_fit_screen };

    public PlaybackControl playerControl;
    public VdoPlyActivity activity;
    /**
     * True while the user drags the seek bar; updateProgress returns early and the handler stops
     * rescheduling progress ticks so the thumb is not overwritten.
     */
    public boolean seeking;
    public TextView infoView;
    public TextView currentTimeView;
    public ImageButton fullscreenButton;
    /**
     * Set only when a show animation starts and cleared only when a hide animation ends, so during
     * the 300 ms slide out it still reads true.
     */
    public boolean controlsShowing;
    public View topLayout;
    public View bottomLayout;
    public GestureDetector gestureDetector;
    /**
     * Index of the next mode the scale button applies; starting at 1 makes the first tap apply
     * "Crop", and the click handler wraps it back to 0 after 3, keeping it in 0..3.
     */
    public int scaleModeIndex = 1;
    /**
     * Carries MESSAGE_FADE_OUT and MESSAGE_SHOW_PROGRESS; it holds this view only weakly so queued
     * messages do not keep the view alive.
     */
    public Handler handler = new WeakControllerHandler(this);
    private ViewConfiguration viewConfiguration;
    /**
     * Records that playback was paused by an audio focus loss, so a later focus gain resumes only
     * playback that this listener paused itself.
     */
    public boolean pausedByFocus = false;

    private RelativeLayout centerLayout;
    private AudioManager audioManager;
    private ImageButton rotationButton;
    private ImageButton backButton;
    private ImageButton lockButton;
    private ImageButton nextButton;
    private ImageButton playPauseButton;
    private ImageButton previousButton;
    private View rootView;
    private ViewGroup anchorView;
    /**
     * Separate handler for the info text timeout, so clearing its queue in showInfo never touches
     * the fade-out or progress messages.
     */
    private Handler delayHandler = new Handler();
    /**
     * Writes into formatBuilder; formatTime empties the builder before each call because Formatter
     * appends.
     */
    private Formatter formatter;
    private SeekBar seekBar;
    private ImageView volumeBrightnessIcon;
    private ImageView languageTrackButton;
    private String videoTitle;
    private StringBuilder formatBuilder;
    private TextView titleView;
    private TextView totalTimeView;
    private TextView volumeBrightnessText;
    private ProgressBar volumeBrightnessProgress;
    private boolean brightnessEnabled;
    private boolean seekEnabled;
    private boolean volumeEnabled;
    private boolean locked = false;
    /**
     * Set by the skip methods before they seek.
     */
    private boolean skipping = false;
    /**
     * Window brightness captured at the start of a brightness gesture; -1 means no gesture is in
     * progress and the next adjustment must capture a fresh baseline.
     */
    private float savedBrightness = -1f;
    private int backIcon;
    private int lockIcon;
    private int maxVolume;
    private int pauseIcon;
    private int playIcon;
    /**
     * Stream volume captured at the start of a volume gesture, with -1 as the same "not captured"
     * marker as savedBrightness.
     */
    private int savedVolume = -1;
    private int unlockIcon;


    /**
     * The back button releases the player through the control interface.
     */
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            playerControl.release();
        }
    };
    /**
     * Applies the mode at scaleModeIndex, updates the icon and shows the label, then advances the
     * index; from the default 1 the taps apply Crop, Stretch, 100%, Fit Screen and then repeat.
     */
    private View.OnClickListener scaleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (scaleModeIndex < 4) {
                playerControl.setAspectMode(scaleModeLabels[scaleModeIndex]);
                fullscreenButton.setImageResource(scaleModeIcons[scaleModeIndex]);
                showInfo(scaleModeLabels[scaleModeIndex]);
            }

            // Wraps after the last of the four modes so the index never reaches the array length.
            scaleModeIndex = (scaleModeIndex == 3) ? 0 : ++scaleModeIndex;
            show();
        }
    };
    private View.OnClickListener lockClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleLock();
            show();
        }
    };
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activity.playNext();
            show();
        }
    };
    private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            togglePlayback();
            show();
        }
    };
    private View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            activity.playPrevious();
            show();
        }
    };
    private View.OnClickListener rotationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleRotation();
            show();
        }
    };
    /**
     * Maps the seek bar's 0..1000 range (set in initViews) onto the video duration and seeks live
     * while the thumb moves.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; progress set by updateProgress arrives with fromUser false and
            // must not trigger a seek back to the same spot.
            if (playerControl != null && fromUser) {
                // Multiplies in long so a large duration times 1000 cannot overflow int; for
                // example duration 120000 and progress 250 give 120000 * 250 / 1000 = 30000 ms,
                // shown as "00:30".
                long newPosition = playerControl.getDuration() * (long) progress / 1000L;
                int newPositionInt = (int) newPosition;
                playerControl.seekTo(newPositionInt);

                if (currentTimeView != null) {
                    currentTimeView.setText(formatTime(newPositionInt));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Keeps the bars up and cancels pending progress ticks so they cannot move the thumb
            // during the drag.
            show();
            seeking = true;
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clears the drag flag before updateProgress, which returns early while seeking is
            // true, then restarts the progress loop.
            seeking = false;
            updateProgress();
            updatePlayPauseIcon();
            show();
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        }
    };

    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            activity.showAudioTrackDialog();
        }
    };

    /**
     * The builder's activity is cast to VdoPlyActivity, so it must be that type; the anchor comes
     * from Builder.build.
     */
    public VideoControllerView(final Builder builder) {
        super(builder.activity);
        this.activity = (VdoPlyActivity) builder.activity;
        this.playerControl = builder.playerControl;
        this.videoTitle = builder.videoTitle;
        this.seekEnabled = builder.seekEnabled;
        this.volumeEnabled = builder.volumeEnabled;
        this.brightnessEnabled = builder.brightnessEnabled;
        this.backIcon = builder.backIcon;
        this.pauseIcon = builder.pauseIcon;
        this.playIcon = builder.playIcon;
        this.unlockIcon = builder.unlockIcon;
        this.lockIcon = builder.lockIcon;

        // Puts the system brightness in manual mode before a per-window brightness is applied.
        Settings.System.putInt(
                activity.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        try {

            WindowManager.LayoutParams mLayoutParams = activity.getWindow().getAttributes();
            // A brightness stored by an earlier gesture wins; otherwise the system value, 0..255,
            // is scaled to the window's 0..1 range, so 128 becomes about 0.50.
            if (BrightnessUtils.getBrightness(getContext()) == BrightnessUtils.NONE) {
                // no stored brightness available,
                // get it from system settings
                mLayoutParams.screenBrightness = (float) Settings.System.getInt(
                        activity.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS) / 255.0F;

            } else {
                // use the stored brightness
                mLayoutParams.screenBrightness = BrightnessUtils.getBrightness(getContext());

            }
            activity.getWindow().setAttributes(mLayoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Views are inflated and wired here, and show() below depends on topLayout, bottomLayout
        // and the handler wiring being ready.
        setAnchorView(builder.anchorView);
        show();
    }

    /**
     * Joins the position and duration, both raw milliseconds passed through FormatUtils.pad, with
     * " / ", for the info text after a skip.
     */
    private String formatTimePair(int position, int length) {
        return FormatUtils.pad(String.valueOf(position)) + " / " + FormatUtils.pad(String.valueOf(length));
    }

    /**
     * Sets window brightness to the gesture's starting value plus percent, clamped to 0.01..1;
     * percent is an offset from the gesture start, not from the previous call.
     */
    private void adjustBrightness(float percent) {
        // First call in a gesture captures the baseline; a window value of 0.01 or less, including
        // a negative "use system default" value, is raised to 0.01.
        if (savedBrightness == -1f) {

            savedBrightness = activity.getWindow().getAttributes().screenBrightness;
            if (savedBrightness <= 0.01f)
                savedBrightness = 0.01f;
        }
        centerLayout.setVisibility(View.VISIBLE);
        final WindowManager.LayoutParams layoutParams =  activity.getWindow().getAttributes();
        // For example a baseline of 0.40 and percent 0.25 give 0.65, shown as progress 65 and
        // "65%".
        layoutParams.screenBrightness = savedBrightness + percent;
        if (layoutParams.screenBrightness >= 1.0f) {
            layoutParams.screenBrightness = 1.0f;
        }else if (layoutParams.screenBrightness <= 0.01f) {
            layoutParams.screenBrightness = 0.01f;
        }
        activity.getWindow().setAttributes(layoutParams);
        volumeBrightnessProgress.setProgress((int) (layoutParams.screenBrightness * 100));
        volumeBrightnessText.setText(MessageFormat.format("{0}%", volumeBrightnessProgress.getProgress()));
        Log.d("BRITENESSS",  ""+savedBrightness);
        // Persists the result so the constructor can restore it the next time a controller is
        // created.
        BrightnessUtils.setBrightness(this.getContext(),layoutParams.screenBrightness);


    }

    /**
     * Sets music volume to the gesture's starting volume plus percent of the maximum, clamped to
     * 0..maxVolume; audioManager exists only when volume is enabled, which
     * adjustBrightnessOrVolume checks before calling this.
     */
    private void adjustVolume(float percent) {
        centerLayout.setVisibility(View.VISIBLE);
        if (savedVolume == -1) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (savedVolume < 0) {
                savedVolume = 0;
            }
        }
        // The scaled step is truncated before adding; with maxVolume 15, baseline 5 and percent
        // 0.3, (int) 4.5 = 4 gives 9, shown as 9 * 100 / 15 = 60%.
        int value = ((int) (maxVolume * percent)) + savedVolume;
        if (value > maxVolume) {
            value = maxVolume;
        }
        if (value < 0) {
            value = 0;
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, value, 0);
        volumeBrightnessProgress.setProgress(value * 100 / maxVolume);
        volumeBrightnessText.setText(MessageFormat.format("{0}%", volumeBrightnessProgress.getProgress()));
    }

    /**
     * True hides every bottom-bar control except the lock button; false restores them, showing
     * previous and next only when the activity's video list is not empty.
     */
    private void setLockedLayout(boolean show) {
        if (show) {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
            lockButton.setImageResource(lockIcon);
            // INVISIBLE keeps each control's layout space, so the lock button does not move while
            // locked.
            playPauseButton.setVisibility(View.INVISIBLE);
            fullscreenButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
            previousButton.setVisibility(View.INVISIBLE);

            seekBar.setVisibility(View.INVISIBLE);
            currentTimeView.setVisibility(View.INVISIBLE);
            totalTimeView.setVisibility(View.INVISIBLE);
            rotationButton.setVisibility(View.GONE);

        } else {
            bottomLayout.setBackgroundColor(getResources().getColor(R.color.colorCyprus));
            lockButton.setImageResource(unlockIcon);
            playPauseButton.setVisibility(View.VISIBLE);
            fullscreenButton.setVisibility(View.VISIBLE);

            if (activity.videoList.size() == 0){
                nextButton.setVisibility(View.INVISIBLE);
                previousButton.setVisibility(View.INVISIBLE);
            }else {
                nextButton.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
            }

            seekBar.setVisibility(View.VISIBLE);
            currentTimeView.setVisibility(View.VISIBLE);
            totalTimeView.setVisibility(View.VISIBLE);
            rotationButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every child of the inflated layout, attaches the click and seek listeners, hides
     * the center volume/brightness panel and sets up the time formatter.
     */
    private void initViews() {

        topLayout = rootView.findViewById(R.id.layout_top);
        backButton = (ImageButton) rootView.findViewById(R.id.top_back);
        backButton.setImageResource(backIcon);

        if (backButton != null) {
            backButton.requestFocus();
            backButton.setOnClickListener(backClickListener);
        }
        titleView = (TextView) rootView.findViewById(R.id.top_title);
        centerLayout = (RelativeLayout) rootView.findViewById(R.id.layout_center);
        volumeBrightnessText = (TextView) rootView.findViewById(R.id.tv_volume_brightness);
        volumeBrightnessProgress = (ProgressBar) rootView.findViewById(R.id.prg_volume_brightness);
        volumeBrightnessIcon = (ImageView) rootView.findViewById(R.id.iv_volume_brightness);
        infoView = (TextView) rootView.findViewById(R.id.tv_info);
        rotationButton = (ImageButton) rootView.findViewById(R.id.ib_rotation);
        bottomLayout = rootView.findViewById(R.id.layout_bottom);

        playPauseButton = (ImageButton) rootView.findViewById(R.id.bottom_pause);
        lockButton = (ImageButton) rootView.findViewById(R.id.bottom_lock);

        nextButton = (ImageButton) rootView.findViewById(R.id.bottom_next);
        previousButton = (ImageButton) rootView.findViewById(R.id.bottom_previous);


        centerLayout.setVisibility(View.GONE);

        // Previous and next make sense only with a playlist, so an empty video list leaves them
        // invisible.
        if (activity.videoList.size() == 0){
            nextButton.setVisibility(View.INVISIBLE);
            previousButton.setVisibility(View.INVISIBLE);
        }else {
            nextButton.setVisibility(View.VISIBLE);
            previousButton.setVisibility(View.VISIBLE);
        }
        fullscreenButton = (ImageButton) rootView.findViewById(R.id.bottom_fullscreen);
        seekBar = (SeekBar) rootView.findViewById(R.id.bottom_seekbar);
        languageTrackButton = (ImageView) rootView.findViewById(R.id.top_languageTrack);
        languageTrackButton.setOnClickListener(languageClickListener);

        viewConfiguration = ViewConfiguration.get(activity);
        viewConfiguration.getScaledTouchSlop();

        if (rotationButton != null) {
            rotationButton.setOnClickListener(rotationClickListener);
        }

        if (playPauseButton != null) {
            playPauseButton.setOnClickListener(playPauseClickListener);
        }
        if (nextButton != null) {
            nextButton.setOnClickListener(nextClickListener);
        }

        if (previousButton != null) {
            previousButton.setOnClickListener(previousClickListener);
        }
        if (lockButton != null)
            lockButton.setOnClickListener(lockClickListener);

        if (fullscreenButton != null) {
            fullscreenButton.setOnClickListener(scaleClickListener);
        }

        if (seekBar != null) {

            seekBar.setOnSeekBarChangeListener(seekBarListener);
            // A 0..1000 range gives per-mille precision; updateProgress and the seek listener both
            // scale against this value.
            seekBar.setMax(1000);
        }

        totalTimeView = (TextView) rootView.findViewById(R.id.bottom_time);
        currentTimeView = (TextView) rootView.findViewById(R.id.bottom_time_current);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());


        // Only logs whether the keyguard currently restricts input; nothing else depends on the
        // result.
        KeyguardManager km = (KeyguardManager)activity. getSystemService(Context.KEYGUARD_SERVICE);

        if (km.inKeyguardRestrictedInputMode()) {
            Log.d("JDOEw","Lock");
        } else {
            Log.d("JDOEw","UnLock");


        }

    }

    /**
     * Inflates with no parent so the layout params come from addView in setAnchorView, then binds
     * the views into fields.
     */
    private View inflateLayout() {
        rootView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.media_controller, null);
        initViews();
        return rootView;
    }

    /**
     * Steps back 800 ms from the current position, refreshes the bar and shows the new position
     * and the duration as text.
     */
    private void rewind() {
        if (playerControl != null) {
            skipping = true;
            int position = playerControl.getCurrentPosition() - 800;
            playerControl.seekTo(position);
            updateProgress();
            showInfo( formatTimePair(position, playerControl.getDuration()));
            if (controlsShowing && !skipping) {
                show();
            }

        }
    }

    /**
     * Steps forward 800 ms, with the same refresh and info text as rewind.
     */
    private void fastForward() {
        if (playerControl != null) {
            skipping = true;
            int position = playerControl.getCurrentPosition() + 800;
            playerControl.seekTo(position);
            updateProgress();
            showInfo( formatTimePair(position, playerControl.getDuration()));
            if (controlsShowing && !skipping) {
                show();
            }
        }
    }

    /**
     * When volume is enabled, caches the audio manager and the music stream maximum used by
     * adjustVolume and requests audio focus; the gesture detector is created either way.
     */
    private void initAudioAndGesture() {
        if (volumeEnabled) {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        // Ducking is ignored, so playback continues at the current volume.
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS:
                            // Loss pauses only a video that is actually playing, so pausedByFocus
                            // is never set for a video the user had already paused.
                            if (!playerControl.isPlaying()) {
                                break;
                            }
                            playerControl.pause();
                            pausedByFocus = true;
                            break;
                        case AudioManager.AUDIOFOCUS_GAIN:
                            // Resumes only when the earlier loss paused playback, and clears the
                            // flag so a second gain does nothing.
                            if (pausedByFocus) {
                                pausedByFocus = false;
                                if (!playerControl.isPlaying()) {
                                    playerControl.start();
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        // Gestures go to a DisplayUtils listener that holds this view as its PlaybackCallback.
        gestureDetector = new GestureDetector(activity, new DisplayUtils(this.activity, this));

    }

    /**
     * Replaces any earlier content with a fresh layout and re-initializes audio and gestures; the
     * controller itself is added to the anchor later by show().
     */
    private void setAnchorView(ViewGroup view) {
        anchorView = view;

        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        removeAllViews();
        View v = inflateLayout();
        addView(v, frameParams);
        initAudioAndGesture();
    }

    /**
     * A tap on the player restarts the hide timer.
     */
    @Override
    public void onSingleTap() {
        // When the bars are up, a tap hides them after 100 ms; otherwise it shows them.
        resetHideTimer();
    }

    @Override
    public void adjustBrightnessOrVolume(float percent, int mode) {
        // mode 1 changes the brightness, any other mode the volume
        if (mode == 1) {
            if (brightnessEnabled) {
                volumeBrightnessIcon.setImageResource(R.mipmap.ic_brightness);
                adjustBrightness(percent);
            }
        } else if (volumeEnabled) {
            volumeBrightnessIcon.setImageResource(R.mipmap.ic_volume);
            adjustVolume(percent);
        }
    }

    public void setLanguageButtonVisible(int trackCount) {
        // The language button appears only when more than one audio track exists; zero or one
        // track removes it from the layout.
        languageTrackButton.setVisibility(trackCount > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * The long position is truncated to int; refreshState then flips play/pause, so a playing
     * video ends up paused and a paused one starts.
     */
    public void seekTo(long position) {
        playerControl.seekTo((int) position);
        refreshState();
    }

    /**
     * Shows a short message over the video, then hides it 500 ms later with a 200 ms fade; a new
     * call cancels the pending hide so the latest text gets the full delay.
     */
    public void showInfo(String info) {
        infoView.setVisibility(View.VISIBLE);

        //show the info view, in case it's hidden
        infoView.setAlpha(1f);
        infoView.setText(info);
        delayHandler.removeCallbacksAndMessages(null);
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //hide after some delay
                ViewAnimation.AnimationBuilder builder = ViewAnimation.with(infoView).animate();
                builder.alpha(0f);
                builder.duration(200L);

                builder.setEndListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        //when animation has been finished, set the visibility to gone
                        infoView.setVisibility(View.GONE);
                    }
                });
            }
        }, 500);
    }

    @Override
    public void seekStep(boolean forward) {
        if (!seekEnabled) {
            return;
        }
        if (forward) {
            fastForward();
        } else {
            rewind();
        }
    }

    /**
     * Formats milliseconds as H:MM:SS once an hour is reached, else MM:SS; 3725000 gives 3725 s,
     * hence 1 h, 2 min, 5 s, "1:02:05", and 95000 gives "01:35".
     */
    public String formatTime(int time) {
        int totalSeconds = time / MILLISECONDS_PER_SECOND;
        int seconds = totalSeconds % SECONDS_PER_MINUTE;
        int minutes = totalSeconds / SECONDS_PER_MINUTE % MINUTES_PER_HOUR;
        int hours = totalSeconds / SECONDS_PER_HOUR;
        // The shared formatter appends, so the builder is emptied first or earlier times would be
        // prepended.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format(FORMAT_HOURS, hours, minutes, seconds).toString() :
                formatter.format(FORMAT_MINUTES, minutes, seconds).toString();
    }

    /**
     * Flips playback, keeps the bars up and updates the icon.
     */
    public void refreshState() {
        togglePlayback();
        show();
        updatePlayPauseIcon();
    }

    /**
     * Steps forward 800 ms and writes the target time directly, then flips playback through
     * refreshState.
     */
    public void fastForwardWithText() {
        if (playerControl != null) {
            skipping = true;

            int position = playerControl.getCurrentPosition() + 800;
            playerControl.seekTo(position);
            refreshState();
            if (currentTimeView != null) {
                currentTimeView.setText(formatTime(position));
            }
        }
    }

    /**
     * Starts or pauses depending on the current state and updates the button icon; nothing happens
     * without a player control.
     */
    public void togglePlayback() {
        if (playerControl != null) {
            if (playerControl.isPlaying()) {
                playerControl.pause();
            } else {
                playerControl.start();
            }
            updatePlayPauseIcon();
        }
    }

    public void toggleRotation() {
        if (this.playerControl != null) {
            this.playerControl.toggleOrientation();
        }
    }

    /**
     * Slides the top bar up and the bottom bar down by their own heights over 300 ms; with no
     * anchor nothing has been attached, so it returns.
     */
    public void hideControls() {
        if (anchorView == null) {
            return;
        }

        final ViewAnimation.AnimationBuilder builder = ViewAnimation.with(topLayout).animate();
        builder.translationYTo((float) -topLayout.getHeight());
        builder.duration(300L);

        ViewAnimation.AnimationBuilder builder2 = builder.andAnimate(bottomLayout);
        builder2.translationYTo((float) bottomLayout.getHeight());
        builder2.duration(300L);

        builder2.setEndListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                // Progress ticks stop and the window goes immersive fullscreen only after the
                // slide ends, which is also when controlsShowing becomes false.
                handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                VideoControllerView.this.controlsShowing = false;
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE
                );
            }
        });
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isControlsShowing() {
        return controlsShowing;
    }

    /**
     * Rewinds to 0 and shows the play icon without starting or pausing the player.
     */
    public void resetToStart() {
        seekBar.setProgress(0);
        playPauseButton.setImageResource(playIcon);
        playerControl.seekTo(0);
    }

    /**
     * Refreshes the seek bar, buffer bar, time labels and title from the player and returns the
     * current position, which the handler uses to align its next tick; it returns 0 while dragging
     * or with no player.
     */
    public int updateProgress() {
        if (playerControl == null || seeking) {
            return 0;
        }
        int position = playerControl.getCurrentPosition();
        int duration = playerControl.getDuration();

        if (seekBar != null) {

            // A zero or unknown duration leaves the thumb where it is, avoiding division by zero.
            if (duration > 0) {
                // Long arithmetic because 1000 * position would overflow int past about 35
                // minutes; 30000 of 120000 ms gives 250.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = playerControl.getBufferPercentage();
            // The buffer value is a 0..100 percentage, so times 10 puts it on the same 0..1000
            // scale.
            seekBar.setSecondaryProgress(percent * 10);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(formatTime(duration));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(formatTime(position));
            // A finished video shows the full duration as its current time.
            if (playerControl.isCompleted()){
                currentTimeView.setText(formatTime(duration));
            }
        }

        titleView.setText(videoTitle);

        return position;
    }

    /**
     * Attaches and slides in the bars if they are hidden, then refreshes progress, restarts the 6
     * second fade-out timer and the progress loop on every call.
     */
    public void show() {
        if (!controlsShowing && anchorView != null) {

            FrameLayout.LayoutParams tlp = new FrameLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            // The controller is added only when the anchor holds exactly two children; once added
            // the count is three, so later calls do not add it again.
            if (anchorView.getChildCount() == 2) {
                anchorView.addView(this, tlp);
            }

            ViewAnimation animatorBuilder = ViewAnimation.with(topLayout);
            animatorBuilder.whenReady(new AnimationReadyListener() {
                @Override
                public void onReady(ViewAnimation animatorHost) {
                    ViewAnimation.AnimationBuilder builder = animatorHost.animate();
                    builder.translationY(-topLayout.getHeight(), 0f);
                    builder.duration(300L);
                    ViewAnimation.AnimationBuilder builder2 = builder.andAnimate(bottomLayout);
                    builder2.translationY(bottomLayout.getHeight(), 0f);
                    builder2.duration(300L);
                    builder2.setStartListener(new AnimationStartListener() {
                        @Override
                        public void onAnimationStart() {
                            // Marks the bars as shown at animation start so the progress tick
                            // started here keeps rescheduling itself.
                            controlsShowing = true;
                            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                activity.getWindow().setNavigationBarColor(getResources().getColor(R.color.colorblack));
                            }

                            // Clearing all flags brings the status and navigation bars back that
                            // hideControls hid.
                            activity.getWindow().getDecorView().setSystemUiVisibility(0);
                        }
                    });
                }
            });
        }

        updateProgress();

        if (playPauseButton != null) {
            playPauseButton.requestFocus();
        }

        // The message is obtained before removeMessages runs, but it is not yet queued, so only
        // older fade-out messages are removed.
        Message msg = handler.obtainMessage(MESSAGE_FADE_OUT);
        handler.removeMessages(MESSAGE_FADE_OUT);
        handler.sendMessageDelayed(msg, HIDE_TIMEOUT);
        updatePlayPauseIcon();
        handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);

    }

    /**
     * Exceptions thrown while rescheduling or showing are swallowed, so a tap never propagates an
     * error.
     */
    public void resetHideTimer() {
        try {
            if (isControlsShowing()) {
                Message msg = handler.obtainMessage(MESSAGE_FADE_OUT);
                handler.removeMessages(MESSAGE_FADE_OUT);
                handler.sendMessageDelayed(msg, 100);
            } else {
                show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Flips the lock state and the bottom bar layout, but only once the views and the player
     * control exist.
     */
    public void toggleLock() {
        if (rootView != null && fullscreenButton != null && playerControl != null) {
            if (locked) {
                locked = false;
                setLockedLayout(false);
            } else {
                locked = true;
                setLockedLayout(true);
            }
        }
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise.
     */
    public void updatePlayPauseIcon() {
        if (rootView != null && playPauseButton != null && playerControl != null) {
            if (playerControl.isPlaying()) {
                playPauseButton.setImageResource(pauseIcon);
            } else {
                playPauseButton.setImageResource(playIcon);
            }
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            savedVolume = -1;
            savedBrightness = -1f;
            centerLayout.setVisibility(View.GONE);
        }
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        // Returning true consumes every event, including ACTION_DOWN, so this view keeps receiving
        // the rest of each gesture for the detector.
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (playPauseButton != null) {
            playPauseButton.setEnabled(enabled);
        }
        if (seekBar != null) {
            seekBar.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * Swapping the control refreshes the icon to the new player's state.
     */
    public void setMediaPlayerControlListener(VideoControllerView.PlaybackControl player) {
        this.playerControl = player;
        updatePlayPauseIcon();
    }

    public void setVideoTitle(String title) {
        this.videoTitle = title;
    }

    private static class WeakControllerHandler extends Handler {

        private final WeakReference<VideoControllerView> controllerRef;

        WeakControllerHandler(VideoControllerView controller) {
            controllerRef = new WeakReference<>(controller);
        }

        /**
         * Ignores messages once the view has been collected or has no player control.
         */
        @Override
        public void handleMessage(Message msg) {
            VideoControllerView controller = controllerRef.get();
            if (controller != null && controller.playerControl != null) {
                int pos;
                switch (msg.what) {
                    case VideoControllerView.MESSAGE_FADE_OUT:
                        controller.hideControls();
                        break;
                    case VideoControllerView.MESSAGE_SHOW_PROGRESS:
                        pos = controller.updateProgress();
                        if (!controller.seeking && controller.controlsShowing && controller.playerControl.isPlaying()) {
                            // Reschedules only while playing, shown and not dragging, at the next
                            // whole second of position; at 12345 ms the delay is 1000 - 345 = 655
                            // ms.
                            sendMessageDelayed(obtainMessage(VideoControllerView.MESSAGE_SHOW_PROGRESS), SHOW_TIME_MILLIS - pos % SHOW_TIME_MILLIS);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Collects the controller's options with defaults of all gestures enabled and the bundled
     * icons; build() supplies the anchor and creates the view.
     */
    public static class Builder {

        public PlaybackControl playerControl;
        public Activity activity;
        public boolean brightnessEnabled = true;
        public boolean volumeEnabled = true;
        public boolean seekEnabled = true;
        public int backIcon = R.mipmap.ic_back;
        public int unlockIcon = R.mipmap.ic_lock_open;
        public int nextIcon = R.mipmap.ic_next;
        public int pauseIcon = R.mipmap.ic_pause;
        public int playIcon = R.mipmap.ic_play;
        public int previousIcon = R.mipmap.ic_previous;
        public int fullscreenIcon = R.mipmap.ic_100;
        public int fitScreenIcon = R.mipmap.ic_fit_screen;
        public int lockIcon = R.mipmap.ic_lock;
        public ViewGroup anchorView;
        public String videoTitle = "";
        public SurfaceView surfaceView;
        /**
         * The activity must be a VdoPlyActivity because the view's constructor casts it.
         */
        public Builder(Activity activity, PlaybackControl playerControl) {
            this.activity = activity;
            this.playerControl = playerControl;
        }

        public Builder setSurfaceView(SurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            return this;
        }
        /**
         * @param title display title
         */
        public Builder setTitle(String title) {
            this.videoTitle = title;
            return this;
        }



        /**
         * @param enable the controller can change volume
         */
        public Builder setVolumeEnabled(boolean enable) {
            this.volumeEnabled = enable;
            return this;
        }

        /**
         * @param parent the view group where the controller attached
         */
        public VideoControllerView build(ViewGroup parent) {
            // The parent becomes the anchor that show() later adds the controller to.
            this.anchorView = parent;
            return new VideoControllerView(this);
        }

        /**
         * @param enable the controller can slide seekTo video
         */
        public Builder setSeekEnabled(boolean enable) {
            this.seekEnabled = enable;
            return this;
        }
    }

    // -------------------------------------------------------------------------
    // VideoControllerView - Play Controller
    // -------------------------------------------------------------------------

    public interface PlaybackControl {

        /**
         * Resumes or begins playback; togglePlayback and the focus listener call it.
         */
        void start();

        void pause();

        /**
         * Duration in milliseconds, as formatTime and the seek bar mapping treat it; zero or less
         * leaves the seek bar untouched.
         */
        int getDuration();

        /**
         * Current position in milliseconds.
         */
        int getCurrentPosition();

        /**
         * Seeks to a position in milliseconds; callers pass positions already truncated to int.
         */
        void seekTo(int pos);

        boolean isPlaying();

        /**
         * Buffered share of the media as 0..100, scaled by 10 for the seek bar's secondary
         * progress.
         */
        int getBufferPercentage();

        /**
         * When true, updateProgress shows the duration as the current time.
         */
        boolean isCompleted();

        void toggleOrientation();

        /**
         * Receives one of the scaleModeLabels strings.
         */
        void setAspectMode(String mode);

        /**
         * Called by the back button.
         */
        void release();
    }

}
