/*
 * Shows the videos of one folder in a list and lets the user play, inspect or delete them.
 * onCreate reads the folder path and name from the intent extras, loads the videos through
 * VideoDeleter.getVideos and binds them to a VideoAdapter in a RecyclerView. Touches on the list
 * go to a gesture detector. A single tap plays a video, or toggles its selection while an action
 * mode is open. A long press opens that action mode, whose menu deletes the selected videos, shows
 * their details or plays one. Deletion drops items from the adapter at once, then removes the
 * files in a background task and asks MainActivity to rescan media.
 */
package com.eltemex.artsapps.hdvideoplayer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.eltemex.artsapps.hdvideoplayer.Utils.FormatUtils;
import com.eltemex.artsapps.hdvideoplayer.Utils.MyRecyclerView;
import com.eltemex.artsapps.hdvideoplayer.Utils.VideoDeleter;
import com.eltemex.artsapps.hdvideoplayer.c.VideoAdapter;
import com.eltemex.artsapps.hdvideoplayer.b.AdManager;
import com.eltemex.artsapps.hdvideoplayer.b.PlayHistory;
import com.eltemex.artsapps.hdvideoplayer.model.VideoItem2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own item touch listener, click listener and action mode callback, so the
 * list's touch input, the taps and the selection menu all share the fields below.
 */
public class VdoListActivity extends AppCompatActivity implements RecyclerView.OnItemTouchListener, View.OnClickListener, ActionMode.Callback {

    public VideoAdapter videoAdapter;
    public MyRecyclerView videoRecyclerView;
    public ActionMode actionMode;
    /**
     * Starts empty and is replaced in onCreate by the folder's videos. The same list is passed to
     * the adapter and sent whole to the player.
     */
    public List<VideoItem2> videoList = new ArrayList<>();
    private GestureDetectorCompat gestureDetector;
    /**
     * Stays empty when the intent has no folder_path extra, and is then passed to getVideos
     * unchanged.
     */
    private String folderPath = "";
    private String folderName = "";

    /**
     * Gets its events only through onInterceptTouchEvent, which feeds each touch on the list to
     * the detector built in onCreate.
     */
    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent motionEvent) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On API 26 and later a 70 ms one-shot effect is used, with the device's
                // default amplitude; older versions take the plain duration.
                vibrator.vibrate(VibrationEffect.createOneShot(70, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(70);
            }
            // The vibration above runs on every long press, even when no row is under the finger
            // or a selection is already open.
            View child = videoRecyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // A second long press while the action mode is open changes nothing, so further rows
            // can only be added by tapping them.
            if (actionMode == null && child != null) {
                actionMode = VdoListActivity.this.startActionMode(VdoListActivity.this);
                toggleSelection(videoRecyclerView.getChildAdapterPosition(child));
                super.onLongPress(motionEvent);
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // findChildViewUnder returns null when the tap falls between or below rows; onClick
            // ignores a null view.
            try {
                onClick(videoRecyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY()));
            } catch (Exception e) {
            }
            return super.onSingleTapConfirmed(motionEvent);
        }
    }

    /**
     * Hands the player the tapped index together with the whole list, so the player can move
     * between the folder's videos. Negative positions are skipped; RecyclerView reports -1 when a
     * view has no adapter position.
     */
    private void playVideo(int i) {
        if (i >= 0) {
            try {
                // Below API 23 the video opens with no permission check. From API 23 on, the app
                // must first be allowed to write system settings.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Intent intent = new Intent(this, VdoPlyActivity.class);
                    if (videoList.get(i).getPath() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("video_index", i);
                        // The list is stored in the bundle as one Serializable, so the player gets
                        // the items in the order and at the indexes used here.
                        bundle.putSerializable("video_list", (Serializable) this.videoList);
                        intent.putExtra("video_info", bundle);
                        startActivity(intent);
                    }
                } else if (!Settings.System.canWrite(this)) {
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    settingsIntent.setData(Uri.parse("package:com.eltemex.artsapps.hdvideoplayer"));
                    startActivity(settingsIntent);
                    Toast.makeText(this, "Please allow this permission after access video player", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, VdoPlyActivity.class);
                    if (videoList.get(i).getPath() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("video_index", i);
                        bundle.putSerializable("video_list", (Serializable) videoList);
                        intent.putExtra("video_info", bundle);
                        startActivity(intent);
                        // Records the video as played in PlayHistory, keyed by its id turned into
                        // a string.
                        PlayHistory.setPlayed(this, true, "" + videoList.get(i).getId());
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void setupAds() {
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean z) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        // Returning false lets the RecyclerView go on scrolling as usual; the detector only
        // watches the stream to spot taps and long presses.
        this.gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
    }

    /**
     * Needs actionMode to be non-null, because the title is updated right after the adapter flips
     * the row.
     */
    @SuppressLint("StringFormatInvalid")
    public void toggleSelection(int i) {
        this.videoAdapter.toggleSelection(i);
        // The title is built from the selected_count string and the count, for example 3 when
        // three rows are selected.
        this.actionMode.setTitle(getString(R.string.selected_count, this.videoAdapter.getSelectedCount()));
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_vdo, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Called again each time onClick invalidates the mode. The first menu item is shown only
        // when exactly one row is selected and hidden when there are two or more. With zero
        // selected it is left as it was.
        if (this.videoAdapter.getSelectedCount() == 1) {
            menu.getItem(0).setVisible(true);
            return true;
        } else if (this.videoAdapter.getSelectedCount() <= 1) {
            return true;
        } else {
            menu.getItem(0).setVisible(false);
            return true;
        }
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        final View dialogView;
        Button btnOk;
        // The positions are read once, before any dialog opens, and the dialog listeners below use
        // this same list.
        List<Integer> selectedPositions = this.videoAdapter.getSelectedPositions();
        switch (item.getItemId()) {
            case R.id.menu_delete:
                View deleteView = LayoutInflater.from(this).inflate(R.layout.diabox_del, null);
                TextView message = deleteView.findViewById(R.id.message);
                ((TextView) deleteView.findViewById(R.id.title_text)).setText(getResources().getString(R.string.delete_video));
                message.setText(getResources().getString(R.string.this_will_delete_video));
                Button ok = deleteView.findViewById(R.id.btn_ok);
                Button cancel = deleteView.findViewById(R.id.btn_cancel);
                final Dialog dialog = new Dialog(this);
                dialog.setContentView(deleteView);
                dialog.show();
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<Long> ids = new ArrayList<>();
                        // Walks the selected positions from the end. If the list is in ascending
                        // order, removing the higher positions first keeps the lower ones pointing
                        // at the same items.
                        for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                            int position = selectedPositions.get(i);
                            // The id is read before removeItem runs, so it belongs to the item at
                            // this position before the adapter drops it.
                            ids.add(videoList.get(position).getId());
                            VdoListActivity.this.videoAdapter.removeItem(position);
                        }
                        try {
                            // The ids are collected first so the file deletion can run off the
                            // main thread after the rows are gone from the screen.
                            new DeleteVideosTask().execute(new List[]{ids});
                        } catch (Exception e) {
                        }
                        dialog.dismiss();
                        // Finishing the mode runs onDestroyActionMode, which clears the adapter's
                        // selection and resets actionMode.
                        mode.finish();
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                return true;
            case R.id.menu_details:
                // With exactly one row selected the loop runs once and fills every field of the
                // single-video dialog. Any other count shows only the number of items and their
                // total size.
                if (this.videoAdapter.getSelectedCount() == 1) {
                    dialogView = LayoutInflater.from(this).inflate(R.layout.diabox_vdo, null);
                    TextView title = dialogView.findViewById(R.id.video_title);
                    TextView name = dialogView.findViewById(R.id.video_name);
                    TextView path = dialogView.findViewById(R.id.video_path);
                    TextView added = dialogView.findViewById(R.id.video_date_added);
                    TextView format = dialogView.findViewById(R.id.video_mime);
                    TextView resolution = dialogView.findViewById(R.id.video_resolution);
                    TextView length = dialogView.findViewById(R.id.video_duration);
                    TextView size = dialogView.findViewById(R.id.video_size);
                    btnOk = dialogView.findViewById(R.id.btn_ok);
                    for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                        int position = selectedPositions.get(i);
                        title.setText(videoList.get(position).getTitle());
                        name.setText(videoList.get(position).getName());
                        path.setText(videoList.get(position).getPath());
                        added.setText(videoList.get(position).getDateAdded());
                        format.setText(videoList.get(position).getMimeType());
                        resolution.setText(videoList.get(position).getResolution());
                        length.setText(videoList.get(position).getDuration());
                        size.setText(videoList.get(position).getSizeText());
                    }
                } else {
                    dialogView = LayoutInflater.from(this).inflate(R.layout.diabox_multii_vdo, null);
                    TextView sizeText = dialogView.findViewById(R.id.video_size);
                    btnOk = dialogView.findViewById(R.id.btn_ok);
                    ((TextView) dialogView.findViewById(R.id.total_selected)).setText("" + this.videoAdapter.getSelectedCount());
                    // Sizes are added up in bytes and formatted once. For example, videos of 1,000
                    // and 2,500 bytes give 3,500 bytes to formatSize.
                    long sum = 0;
                    for (int i = selectedPositions.size() - 1; i >= 0; i--) {
                        sum += this.videoList.get(selectedPositions.get(i)).getSizeBytes();
                    }
                    sizeText.setText(FormatUtils.formatSize(sum, false));
                }
                final Dialog detailsDialog = new Dialog(this);
                detailsDialog.setContentView(dialogView);
                detailsDialog.show();
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        detailsDialog.dismiss();
                    }
                });
                return false;
            case R.id.menu_play:
                // Plays the first selected position, which is the selected video when only one is
                // chosen.
                playVideo(selectedPositions.get(0));
                return true;
            default:
                return false;
        }
    }

    /**
     * Runs however the mode ends: by the back key, by finish after a delete, when the last row is
     * deselected, or from onPause.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        this.actionMode = null;
        this.videoAdapter.clearSelection();
    }

    @Override
    public void onClick(View view) {
        // Only views with the video_item id are handled, so the tapped child's root view must
        // carry that id.
        if (view != null && view.getId() == R.id.video_item) {
            int position = this.videoRecyclerView.getChildAdapterPosition(view);
            if (this.actionMode != null) {
                toggleSelection(position);
                // Invalidating runs onPrepareActionMode again, so the menu matches the new
                // selection count.
                this.actionMode.invalidate();
                // Deselecting the last row closes the mode rather than leaving an empty selection
                // open.
                if (this.videoAdapter.getSelectedCount() == 0) {
                    this.actionMode.finish();
                }
            } else {
                playVideo(position);
            }
        }
    }

    @Override
    @SuppressLint("WrongViewCast")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_vdo_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupAds();
        setSupportActionBar(toolbar);
        // Each extra is read only when present, so a missing key keeps the field's default.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("folder_path")) {
            this.folderPath = getIntent().getExtras().getString("folder_path");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("folder_name")) {
            this.folderName = getIntent().getExtras().getString("folder_name");
        }
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("folder_position")) {
            getIntent().getExtras().getInt("folder_position");
        }
        // The videos are loaded here in onCreate, on the thread that calls it, before the adapter
        // is built.
        VideoDeleter fastScanner = new VideoDeleter(this);
        this.videoList = fastScanner.getVideos(this.folderPath);
        try {
            this.videoAdapter = new VideoAdapter(this, this.videoList);
            this.videoRecyclerView = (MyRecyclerView) findViewById(R.id.rv_videos);
            this.videoRecyclerView.setAdapter(this.videoAdapter);
            this.videoRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The list's touch listener is registered before the gesture detector is created. Both
            // steps finish in onCreate, before any touch can reach onInterceptTouchEvent.
            this.videoRecyclerView.addOnItemTouchListener(this);
            this.gestureDetector = new GestureDetectorCompat(this, new GestureHandler());
            ActionBar supportActionBar = getSupportActionBar();
            supportActionBar.setTitle(this.folderName);
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Deletes the given video ids on a worker thread, then, back on the main thread, asks
     * MainActivity to rescan media.
     */
    public class DeleteVideosTask extends AsyncTask<List<Long>, Void, Void> {
        @Override
        public void onPreExecute() {
        }

        @Override
        @SafeVarargs
        public final Void doInBackground(List<Long>... lists) {
            // Only the first list passed to execute is used.
            new VideoDeleter(VdoListActivity.this).deleteVideos(lists[0]);
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                // Reaches MainActivity through its static instance field; the call is wrapped so
                // that a failure here does not stop the activity.
                MainActivity.instance.scanMedia(true);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onPause() {
        // Closing the action mode on pause clears the selection, so the list has nothing selected
        // when the activity comes back.
        if (this.actionMode != null) {
            this.actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks AdManager to show an ad on every start of this activity, including returns from the
        // player.
        AdManager.getInstance(this).showAd();
    }
}
