/*
 * Lists the device's video folders, opens a folder's video list on tap, and on long press enters a
 * contextual action mode for deleting several folders or showing their details. Touches reach a
 * gesture detector through onInterceptTouchEvent: single taps go to onClick, long presses start
 * the action mode, and whether that mode exists decides if a tap opens a folder or toggles its
 * selection. folders starts as MainActivity.folderList and is the adapter's list object, so
 * removals and refreshes act on shared state. Deleting and refreshing both run FolderDeleteTask,
 * which deletes the given paths off the main thread and then asks MainActivity to rescan media.
 */
package com.eltemex.artsapps.hdvideoplayer.d;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.view.GestureDetectorCompat;

import com.eltemex.artsapps.hdvideoplayer.MainActivity;
import com.eltemex.artsapps.hdvideoplayer.R;
import com.eltemex.artsapps.hdvideoplayer.Utils.FormatUtils;
import com.eltemex.artsapps.hdvideoplayer.Utils.MyRecyclerView;
import com.eltemex.artsapps.hdvideoplayer.Utils.VideoDeleter;
import com.eltemex.artsapps.hdvideoplayer.VdoListActivity;
import com.eltemex.artsapps.hdvideoplayer.model.VideoItem;
import com.eltemex.artsapps.hdvideoplayer.b.AdCounter;
import com.eltemex.artsapps.hdvideoplayer.c.FolderAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Fragment for displaying list of all folder in a List
 */

public class FolderFragment extends Fragment implements RecyclerView.OnItemTouchListener,
        View.OnClickListener, ActionMode.Callback, SwipeRefreshLayout.OnRefreshListener {

    public static Boolean isLoading = false;
    /**
     * Non-null only while the contextual mode is active; onClick, onLongPress and onPause branch
     * on it, and onDestroyActionMode sets it back to null.
     */
    public ActionMode actionMode;
    public FolderAdapter folderAdapter;
    /**
     * Replaced in onCreateView by MainActivity.folderList, after which it is the same object the
     * adapter holds.
     */
    public List<VideoItem> folders = new ArrayList<>();
    public MyRecyclerView folderList;
    public SwipeRefreshLayout swipeRefresh;
    private Context context;
    private GestureDetectorCompat gestureDetector;

    public FolderFragment() {
    }

    public static FolderFragment newInstance() {
        FolderFragment fragment = new FolderFragment();
        return fragment;
    }

    /**
     * @param position To toggle selection
     */
    @SuppressLint("StringFormatInvalid")
    public void toggleItemSelection(int position) {
        // Needs an active actionMode, because its title is set right after the toggle from the
        // selected_count string and the new count.
        folderAdapter.toggleSelection(position);
        actionMode.setTitle(getString(R.string.selected_count, folderAdapter.getSelectedCount()));
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Passes every event to the gesture detector but returns false, so the RecyclerView keeps
        // handling scrolling itself and onTouchEvent below is not invoked.
        gestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRefresh() {

        // Clears the list object the adapter holds; it is refilled below from the newly built
        // MainActivity.folderList, so the adapter shows the new entries without a new list object.
        folders.clear();
        isLoading = true;
        VideoDeleter videoDeleterHelper = new VideoDeleter(getActivity());
        // Rebuilds MainActivity's video and folder lists on the calling thread before the task
        // starts.
        MainActivity.videoList = videoDeleterHelper.getVideos();
        MainActivity.folderList = videoDeleterHelper.getFolders();
        List<String> folderPaths = new ArrayList<>();
        // With an empty path list the task deletes nothing; it runs for its onPostExecute, which
        // triggers a media rescan and stops the spinner.
        new FolderDeleteTask().execute(folderPaths);
        // Order matters: execute runs onPreExecute at once, and that turns the spinner off, so it
        // is switched on here afterwards and stays on until onPostExecute.
        swipeRefresh.setRefreshing(true);
        folders.addAll(MainActivity.folderList);
        folderAdapter.notifyDataSetChanged();
        // Sorts the shared list in place with FolderComparator, so the positions used by the
        // adapter and by the selection follow this order.
        Collections.sort(folders, new FolderComparator());
    }


    @Override
    @SuppressLint("SetTextI18n")
    public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
        // Read once when the menu item is clicked and captured by the dialog listeners below; the
        // positions are ascending, as the adapter returns them.
        final List<Integer> selectedCountPos = folderAdapter.getSelectedPositions();
        switch (item.getItemId()) {
            case R.id.menu_delete:
                View vOneDel = LayoutInflater.from(getActivity()).inflate(R.layout.diabox_del, null);
                TextView messageFolder = (TextView) vOneDel.findViewById(R.id.message);
                TextView titleText = (TextView) vOneDel.findViewById(R.id.title_text);
                titleText.setText(getResources().getString(R.string.delete_folder));
                messageFolder.setText(getResources().getString(R.string.this_will_delete_folder));
                Button btnDelete = (Button) vOneDel.findViewById(R.id.btn_ok);
                Button btnCancel = (Button) vOneDel.findViewById(R.id.btn_cancel);
                final Dialog dialogDel = new Dialog(getActivity());
                dialogDel.setContentView(vOneDel);
                dialogDel.show();


                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        List<String> listPath = new ArrayList<>();
                        // Paths of all selected folder loaded in List
                        for (int i = selectedCountPos.size() - 1; i >= 0; i--) {
                            int selectedPosition = selectedCountPos.get(i);
                            listPath.add(folders.get(selectedPosition).getPath());
                            folderAdapter.removeItem(selectedPosition);
                        }

                        try {
                            // The folders are deleted on disk in the background after their rows
                            // have left the list; mode.finish then triggers onDestroyActionMode,
                            // which clears the selection.
                            new FolderDeleteTask().execute(listPath);
                        } catch (Exception ignored) {
                        }
                        dialogDel.dismiss();
                        mode.finish();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDel.dismiss();
                    }
                });
                // Returning true marks the click as handled; the details branch breaks out and
                // returns false.
                return true;

            case R.id.menu_details:
                View vDetails;
                Button btnDetailsOK;
                // With one folder selected, the dialog shows its name, path, video count and size;
                // the loop runs once, since the list holds a single position.
                if (folderAdapter.getSelectedCount() == 1) {
                    vDetails = LayoutInflater.from(getActivity()).inflate(R.layout.diabox__fdr, null);
                    TextView folderNameText = (TextView) vDetails.findViewById(R.id.folder_name);
                    TextView folderPathText = (TextView) vDetails.findViewById(R.id.folder_path);
                    TextView totalVideosText = (TextView) vDetails.findViewById(R.id.total_videos);
                    TextView folderSize = (TextView) vDetails.findViewById(R.id.size);
                    btnDetailsOK = (Button) vDetails.findViewById(R.id.btn_ok);
                    for (int i = (selectedCountPos.size() - 1); i >= 0; i--) {
                        int selectedPosition = selectedCountPos.get(i);
                        folderNameText.setText(folders.get(selectedPosition).getName());
                        folderPathText.setText(folders.get(selectedPosition).getPath());
                        totalVideosText.setText(String.format(Locale.US, "%d", folders.get(selectedPosition).getVideoCount()));
                        folderSize.setText(FormatUtils.formatSize(folders.get(selectedPosition).getSize(), false));
                    }
                } else {
                    vDetails = LayoutInflater.from(getActivity()).inflate(R.layout.diabox_multi_fdr, null);
                    TextView videoSize = (TextView) vDetails.findViewById(R.id.video_size);
                    btnDetailsOK = (Button) vDetails.findViewById(R.id.btn_ok);
                    TextView videosSelected = (TextView) vDetails.findViewById(R.id.total_selected);
                    videosSelected.setText("" + folderAdapter.getSelectedCount());
                    // Adds up the sizes of all selected folders, e.g. folders of 300 and 200 bytes
                    // give 500 before formatting.
                    long sizeSelected = 0;
                    for (int i = selectedCountPos.size() - 1; i >= 0; i--) {
                        int selectedPosition = selectedCountPos.get(i);
                        sizeSelected += folders.get(selectedPosition).getSize();
                    }
                    videoSize.setText(FormatUtils.formatSize(sizeSelected, false));
                }

                final Dialog dialogDetails = new Dialog(getActivity());
                dialogDetails.setContentView(vDetails);
                dialogDetails.show();


                btnDetailsOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogDetails.dismiss();
                    }
                });
                break;

            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // view is null when onSingleTapConfirmed finds no row under the touch.
        if (view != null) {
            try {
                view.playSoundEffect(SoundEffectConstants.CLICK);
                if (view != null) {
                    switch (view.getId()) {
                        // Only views with the id folder_item react; other ids fall through the
                        // switch.
                        case R.id.folder_item:
                            // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a
                            // view without a position; folders.get(-1) then throws, and the outer
                            // catch drops the click.
                            int selectedItemPosition = folderList.getChildAdapterPosition(view);
                            if (actionMode != null) {
                                toggleItemSelection(selectedItemPosition);
                                // Deselecting the last row ends the action mode, which in turn
                                // clears the selection.
                                if (folderAdapter.getSelectedCount() == 0) {
                                    actionMode.finish();
                                }
                            } else {
                                // Counting the open here is what lets AdManager.showAd display a
                                // loaded ad, since it needs a count of at least 1.
                                AdCounter.count++;
                                Intent intent = new Intent(getActivity(), VdoListActivity.class);
                                intent.putExtra("folder_path", folders.get(selectedItemPosition).getPath());
                                intent.putExtra("folder_name", folders.get(selectedItemPosition).getName());
                                // VdoListActivity receives the folder's path, name and list
                                // position under these keys.
                                intent.putExtra("folder_position", selectedItemPosition);
                                getActivity().startActivity(intent);
                            }
                            break;
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }


    @Override
    @TargetApi(21)
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Inflates menu_fdr as the menu shown while the selection is active.
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.menu_fdr, menu);
        return true;
    }

    // Inflates the folder list and sets up the adapter, touch handling and refresh
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        context = getActivity();
        View view = inflater.inflate(R.layout.fragment_fdr, container, false);
        // Shares MainActivity.folderList by reference with the adapter, so adapter removals show up
        // in folders too.
        folders = MainActivity.folderList;
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // The adapter gets the same list object as folders, so removeItem and onRefresh both edit
        // one shared list.
        folderAdapter = new FolderAdapter(context, folders);
        folderList = (MyRecyclerView) view.findViewById(R.id.rv_folders);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        folderList.setLayoutManager(layoutManager);
        folderList.setHasFixedSize(true);
        folderList.setAdapter(folderAdapter);
        folderList.addOnItemTouchListener(this);
        gestureDetector = new GestureDetectorCompat(context, new FolderGestureListener());
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(FolderFragment.this);
        // Posted to the view's queue, so it runs after this method returns and the spinner is off
        // on first display.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
            }
        });
        return view;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing actionMode makes later taps open folders again instead of toggling them.
        actionMode = null;
        folderAdapter.clearSelection();
    }

    @Override
    public void onPause() {
        // Leaving the screen ends the selection mode, so onDestroyActionMode clears the selection
        // before the fragment pauses.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu needs no update.
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setActionBarTitle(getResources().getString(R.string.app_name));
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    // This is the Gesture Listener class. It is used to show the action bar on longPress
    private class FolderGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public void onLongPress(MotionEvent e) {
            // Vibrates for 70 ms as feedback; API 26 and later take a VibrationEffect, and older
            // versions take the plain duration.
            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                v.vibrate(VibrationEffect.createOneShot(70, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                v.vibrate(70);
            }
            View child = folderList.findChildViewUnder(e.getX(), e.getY());
            // Starts a mode only when none is active and the press is over a row; a long press
            // during selection only vibrates.
            if (actionMode == null && child != null) {
                actionMode = getActivity().startActionMode(FolderFragment.this);
                toggleItemSelection(folderList.getChildAdapterPosition(child));
                super.onLongPress(e);
            }
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            try {
                View view = folderList.findChildViewUnder(e.getX(), e.getY());
                // Reuses onClick with the row under the tap, which is null when the tap lands
                // between rows.
                onClick(view);
            } catch (Exception ignored) {
            }
            return super.onSingleTapConfirmed(e);
        }
    }

    // FolderComparator class sorts the folders by name
    class FolderComparator implements Comparator<VideoItem> {

        public FolderComparator() {
        }

        @Override
        public int compare(VideoItem left, VideoItem right) {
            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha", because
            // upper-case letters come first in UTF-16 order.
            return left.getName().compareTo(right.getName());
        }
    }

    public class FolderDeleteTask extends AsyncTask<List<String>, Void, Void> {

        @SafeVarargs
        @Override
        public final Void doInBackground(List<String>... params) {

            VideoDeleter videoDeleterHelper = new VideoDeleter(getActivity());
            videoDeleterHelper.deleteFolders(params[0]);
            return null;
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread inside execute, before doInBackground starts.
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void onPostExecute(Void result) {
            try {
                ((MainActivity) getActivity()).scanMedia(true);
                swipeRefresh.setRefreshing(false);
            } catch (Exception ignored) {
            }
        }

    }

}
