/*
 * Shows the shared video list in a RecyclerView and turns touches into actions through a gesture
 * detector: onInterceptTouchEvent feeds every event to GestureListener, which turns a confirmed
 * single tap into onClick and a long press into a contextual ActionMode. While that mode is
 * active, taps toggle selection through selectItem; otherwise they call playVideo, which hands the
 * whole list and the tapped index to VdoPlyActivity in a Bundle. Delete removes the selected rows
 * from the adapter at once, then deletes the files in DeleteVideosTask and asks MainActivity to
 * rescan media. Ending the mode clears the selection and resets actionMode to null, the value that
 * onLongPress and onClick test.
 */
package com.eltemex.artsapps.hdvideoplayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.eltemex.artsapps.hdvideoplayer.b.AdManager;
import com.eltemex.artsapps.hdvideoplayer.b.PlayHistory;
import com.eltemex.artsapps.hdvideoplayer.c.VideoAdapter;
import com.eltemex.artsapps.hdvideoplayer.model.VideoItem2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the videos from MainActivity.videoList; a tap plays one, a long press opens a contextual
 * selection mode for delete, details and play.
 */
public class AlVdoActivity extends AppCompatActivity
        implements RecyclerView.OnItemTouchListener, View.OnClickListener, ActionMode.Callback {
    public VideoAdapter adapter;
    /**
     * Non-null only while selection mode is showing; onLongPress, onClick, onPause and selectItem
     * all depend on this.
     */
    public ActionMode actionMode;
    private GestureDetectorCompat gestureDetector;
    /**
     * Replaced in onCreate by the shared list, so this empty list is only seen before onCreate
     * runs.
     */
    public List<VideoItem2> videoList = new ArrayList<>();
    public MyRecyclerView recyclerView;

    /**
     * Receives the events that onInterceptTouchEvent passes to gestureDetector and maps them to
     * selection or playback.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        public void onLongPress(MotionEvent motionEvent) {
            // "vibrator" is the key for the vibrator system service; the press is confirmed with a
            // 70 ms buzz.
            Vibrator vib = (Vibrator) AlVdoActivity.this.getSystemService("vibrator");
            // API 26 and up take a VibrationEffect, where -1 is the default amplitude; older
            // versions use the plain duration call.
            if (Build.VERSION.SDK_INT >= 26)
                vib.vibrate(VibrationEffect.createOneShot(70, -1));
            else
                vib.vibrate(70);
            // Null when the press lands outside any row, in which case no mode starts.
            View view = AlVdoActivity.this.recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());
            // A long press starts selection mode with the pressed item selected
            if (AlVdoActivity.this.actionMode == null && view != null) {
                // startActionMode calls onCreateActionMode on this activity, so the menu exists
                // before the first item is selected.
                AlVdoActivity.this.actionMode = AlVdoActivity.this.startActionMode(AlVdoActivity.this);
                AlVdoActivity.this.selectItem(AlVdoActivity.this.recyclerView.getChildAdapterPosition(view));
                super.onLongPress(motionEvent);
            }
        }

        /**
         * Fires only once the double-tap timeout has passed, so a tap is not mistaken for the
         * first half of a double tap.
         */
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            try {
                // The view may be null; onClick checks for that before using it.
                AlVdoActivity.this.onClick(AlVdoActivity.this.recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY()));
            } catch (Exception e) {
            }

            return super.onSingleTapConfirmed(motionEvent);
        }
    }

    /**
     * getChildAdapterPosition returns -1 for a view with no adapter position, and the guard below
     * makes that a no-op.
     */
    private void playVideo(int vdoposi) {
        if (vdoposi >= 0) {
            try {
                // Settings.System.canWrite only exists from API 23, so older versions launch the
                // player directly; only the API 23+ branch records the play in PlayHistory.
                if (Build.VERSION.SDK_INT < 23) {
                    Intent intent = new Intent(this, VdoPlyActivity.class);
                    // A null path starts nothing, and no message is shown.
                    if (this.videoList.get(vdoposi).getPath() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("video_index", vdoposi);
                        // The whole list is passed, so the player gets the index plus every
                        // neighbour; the cast throws if the list object is not Serializable, and
                        // the catch below then swallows it.
                        bundle.putSerializable("video_list", (Serializable) this.videoList);
                        intent.putExtra("video_info", bundle);
                        startActivity(intent);
                    }
                } else if (!Settings.System.canWrite(this)) {
                    // The player needs the write-settings permission; ask for it first
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // The package URI opens the write-settings page for this app in particular.
                    settingsIntent.setData(Uri.parse("package:com.eltemex.artsapps.hdvideoplayer"));
                    startActivity(settingsIntent);
                    Toast.makeText(this, "Please allow this permission after access video player", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(this, VdoPlyActivity.class);
                    if (this.videoList.get(vdoposi).getPath() != null) {
                        Bundle b = new Bundle();
                        b.putInt("video_index", vdoposi);
                        b.putSerializable("video_list", (Serializable) this.videoList);
                        intent.putExtra("video_info", b);
                        startActivity(intent);
                        // The video id becomes a string key, for example id 42 gives "42".
                        PlayHistory.setPlayed(this, true, this.videoList.get(vdoposi).getId() + "");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean z) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
        this.gestureDetector.onTouchEvent(motionEvent);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent) {
    }

    private void setupAds() {
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }

    @SuppressLint("WrongViewCast")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.eltemex.artsapps.hdvideoplayer.R.layout.activity_al_vdo);
        Toolbar toolbar = findViewById(R.id.toolbar);

        setupAds();
        setSupportActionBar(toolbar);
        // This is the same list object as MainActivity.videoList, not a copy, so changes to it
        // are seen in both places.
        this.videoList = MainActivity.videoList;
        try {
            this.adapter = new VideoAdapter(this, this.videoList);
            this.recyclerView = (MyRecyclerView) findViewById(R.id.rv_videos);
            this.recyclerView.setAdapter(this.adapter);
            this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Registering here is what sends the list's touches into onInterceptTouchEvent and the
            // gesture detector.
            this.recyclerView.addOnItemTouchListener(this);
            this.gestureDetector = new GestureDetectorCompat(this, new GestureListener());
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle("All Videos");
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    AlVdoActivity.this.finish();
                }
            });
        } catch (Exception e) {
        }

    }

    @SuppressLint({"StringFormatInvalid"})
    public void selectItem(int position) {
        this.adapter.toggleSelection(position);
        this.actionMode.setTitle(getString(R.string.selected_count, this.adapter.getSelectedCount()));
    }

    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Read once when the menu item is pressed, so the delete button later uses this snapshot
        // of the selection.
        final List<Integer> selectedItemPositions = this.adapter.getSelectedPositions();
        LayoutInflater li;
        View v2;


        switch (item.getItemId()) {
            case R.id.menu_delete:
                li = LayoutInflater.from(this);

                v2 = li.inflate(R.layout.diabox_del, null);
                TextView messageText = v2.findViewById(R.id.message);
                TextView titleText = v2.findViewById(R.id.title_text);
                titleText.setText(getResources().getString(R.string.delete_video));
                messageText.setText(getResources().getString(R.string.this_will_delete_video));
                final Button btnOk = v2.findViewById(R.id.btn_ok);
                Button btnCancel = v2.findViewById(R.id.btn_cancel);

                final Dialog deleteDialog = new Dialog(this);
                deleteDialog.setContentView(v2);
                deleteDialog.show();

                btnOk.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        ArrayList<Long> videoIDs = new ArrayList<>();
                        // Walk backwards so removing items keeps the remaining positions valid
                        for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                            int positionInDataSource = selectedItemPositions.get(i);
                            // The id is read before removeItem at the same position, because the
                            // id list is what the background task deletes.
                            videoIDs.add(AlVdoActivity.this.videoList.get(positionInDataSource).getId());
                            AlVdoActivity.this.adapter.removeItem(positionInDataSource);
                        }

                        try {
                            // Deletion runs off the main thread; the single list is wrapped in an
                            // array and doInBackground reads it as params[0].
                            new DeleteVideosTask().execute(new List[]{videoIDs});
                        } catch (Exception e) {
                        }
                        deleteDialog.dismiss();
                        // Finishing the mode triggers onDestroyActionMode, which clears the
                        // selection.
                        mode.finish();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        deleteDialog.dismiss();
                    }
                });
                // Cancel only closes the dialog, so the mode and its selection stay active.
                return true;
            case R.id.menu_details:
                View v;
                // One selection shows full details; more than one shows only a count and a total
                // size.
                if (this.adapter.getSelectedCount() == 1) {
                    li = LayoutInflater.from(this);

                    v = li.inflate(R.layout.diabox_vdo, null);
                    TextView vd_title = v.findViewById(R.id.video_title);
                    TextView vd_name = v.findViewById(R.id.video_name);
                    TextView vd_path = v.findViewById(R.id.video_path);
                    TextView vd_dataadded = v.findViewById(R.id.video_date_added);
                    TextView vd_mime = v.findViewById(R.id.video_mime);
                    TextView vd_resolution = v.findViewById(R.id.video_resolution);
                    TextView vd_duration = v.findViewById(R.id.video_duration);
                    TextView vd_size = v.findViewById(R.id.video_size);

                    Button btnOk1 = v.findViewById(R.id.btn_ok);
                    // With exactly one position selected, this loop runs once and fills the fields
                    // for that video.
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int position = selectedItemPositions.get(i);
                        vd_title.setText(this.videoList.get(position).getTitle());
                        vd_name.setText(this.videoList.get(position).getName());
                        vd_path.setText(this.videoList.get(position).getPath());
                        vd_dataadded.setText(this.videoList.get(position).getDateAdded());
                        vd_mime.setText(this.videoList.get(position).getMimeType());
                        vd_resolution.setText(this.videoList.get(position).getResolution());
                        vd_duration.setText(this.videoList.get(position).getDuration());
                        vd_size.setText(this.videoList.get(position).getSizeText());

                    }

                    final Dialog detailsDialog = new Dialog(this);
                    detailsDialog.setContentView(v);
                    detailsDialog.show();

                    btnOk1.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            detailsDialog.dismiss();
                        }
                    });

                } else {
                    li = LayoutInflater.from(this);

                    v = li.inflate(R.layout.diabox_multii_vdo, null);
                    TextView total_vdo_size = v.findViewById(R.id.video_size);
                    final Button di_ok2 = v.findViewById(R.id.btn_ok);
                    TextView total_vid_count = v.findViewById(R.id.total_selected);
                    total_vid_count.setText(this.adapter.getSelectedCount() + "");

                    // Sizes are summed in bytes before formatting; two files of 1,000 and 2,500
                    // bytes give 3,500.
                    long vdoSize = 0;
                    for (int i = selectedItemPositions.size() - 1; i >= 0; i--) {
                        int position = selectedItemPositions.get(i);
                        vdoSize = vdoSize + this.videoList.get(position).getSizeBytes();

                    }

                    total_vdo_size.setText(FormatUtils.formatSize(vdoSize, false));
                    final Dialog detailsDialog = new Dialog(this);
                    detailsDialog.setContentView(v);
                    detailsDialog.show();

                    di_ok2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            detailsDialog.dismiss();
                        }
                    });
                }
                // Details leaves the mode open and, unlike delete and play, ends with the false
                // return below.
                break;
            case R.id.menu_play:
                // Plays the first position in the selected list.
                playVideo(selectedItemPositions.get(0));
                return true;

        }


        // Any other menu id is reported as not handled.
        return false;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_vdo, menu);
        return true;
    }

    public void onDestroyActionMode(ActionMode mode) {
        this.actionMode = null;
        // Runs on every way the mode ends (back, delete, last item unselected, onPause), so no
        // selection outlives the mode.
        this.adapter.clearSelection();
    }

    @Override
    public void onPause() {
        // Ends selection mode whenever the screen is left, so it is not still open on return.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Shows the first menu item for one selection and hides it for several; with zero selected
        // its visibility is left as it was.
        if (this.adapter.getSelectedCount() == 1) {
            menu.getItem(0).setVisible(true);
        } else if (this.adapter.getSelectedCount() > 1) {
            menu.getItem(0).setVisible(false);
        }
        return true;
    }

    public void onClick(View view) {
        // Acts only on views whose id is video_item, which excludes null and clicks from any other
        // view.
        if (view != null && view.getId() == R.id.video_item) {
            int idx = this.recyclerView.getChildAdapterPosition(view);
            if (this.actionMode != null) {
                selectItem(idx);
                // invalidate re-runs onPrepareActionMode so the menu matches the new count.
                this.actionMode.invalidate();
                // Unselecting the last item ends the mode, which in turn resets actionMode to
                // null.
                if (this.adapter.getSelectedCount() == 0) {
                    this.actionMode.finish();
                    return;
                }
                return;
            }
            playVideo(idx);
        }
    }

    /**
     * Deletes the given video ids on a background thread, then triggers a rescan on the main
     * thread.
     */
    public class DeleteVideosTask extends AsyncTask<List<Long>, Void, Void> {
        public void onPreExecute() {
        }

        public void onPostExecute(Void aVoid) {
            try {
                // MainActivity.instance is a static reference; any exception from the rescan is
                // swallowed.
                MainActivity.instance.scanMedia(true);
            } catch (Exception e) {
            }
        }

        @SafeVarargs
        public final Void doInBackground(List<Long>... params) {
            new VideoDeleter(AlVdoActivity.this).deleteVideos(params[0]);
            return null;
        }
    }

    public void onStart() {
        // The ad is requested on each start, including each return to this screen.
        super.onStart();
        AdManager.getInstance(this).showAd();
    }
}
