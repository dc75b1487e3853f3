/*
 * Binds a list of folder entries to RecyclerView rows and keeps a multi-selection keyed by
 * position. Each row shows a display name, a video count, a highlight when selected and a badge
 * when the folder is new. The caller changes the selection with toggleSelection, reads it with
 * getSelectedPositions or getSelectedCount, and resets it with clearSelection. removeItem deletes
 * from the same list object the adapter was given, so the caller sees the removal too.
 */
package com.eltemex.artsapps.hdvideoplayer.c;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltemex.artsapps.hdvideoplayer.R;
import com.eltemex.artsapps.hdvideoplayer.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for RecyclerView to load all folder data
 */

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    /**
     * Held by reference, not copied; changes the owner makes appear here once the adapter is
     * notified.
     */
    private List<VideoItem> folders;
    /**
     * Keys are adapter positions with true values; unselected positions are deleted rather than
     * stored as false, so size() equals the number selected.
     */
    private SparseBooleanArray selectedItems = new SparseBooleanArray();

    public FolderAdapter(Context context, List<VideoItem> folders) {

        this.folders = folders;
    }


    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_item, parent, false);
        return new FolderViewHolder(v);
    }

    /**
     * Upper-cases only the first character, e.g. "movies" becomes "Movies"; an empty string comes
     * back unchanged, and a null makes length() throw, which is caught, so null is returned.
     */
    private String capitalize(String capString) {
        try {
            if (capString.length() > 0) {
                return capString.substring(0, 1).toUpperCase() + capString.substring(1);
            }
        } catch (Exception e) {
        }
        return capString;
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, final int position) {

        VideoItem videoItem = folders.get(position);

        // A folder named "0" is shown as "Internal Storage" instead of its raw name.
        if (videoItem.getName().equals("0")) {
            holder.nameText.setText("Internal Storage");
        } else {
            holder.nameText.setText(capitalize(videoItem.getName()));
        }

        // Counts above 1 read like "3 Videos"; 1 and 0 use the short form, e.g. "1 Vdo".
        if (videoItem.getVideoCount() > 1) {
            holder.videoCountText.setText(videoItem.getVideoCount() + " Videos");
        } else {
            holder.videoCountText.setText(videoItem.getVideoCount() + " Vdo");
        }
        // highlight the currently selected item
        if (selectedItems.get(position, false)) {
            holder.selectItem();
        } else {
            // return the background of a deselected item to the initial color
            holder.deselectItem();
        }

        if (videoItem.isNew()) {
            holder.newBadge.setVisibility(View.VISIBLE);
        } else {
            holder.newBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView videoCountText;
        ImageView newBadge;
        RelativeLayout folderLayout;

        FolderViewHolder(View itemView) {
            super(itemView);
            folderLayout = (RelativeLayout) itemView.findViewById(R.id.folder_item_layout);
            nameText = (TextView) itemView.findViewById(R.id.tv_folder_name);
            videoCountText = (TextView) itemView.findViewById(R.id.tv_total_videos);
            newBadge = (ImageView) itemView.findViewById(R.id.tv_folder_new);
        }

        public void selectItem() {
            folderLayout.setBackgroundResource(R.drawable.selected_item);
        }

        public void deselectItem() {
            folderLayout.setBackgroundResource(R.color.colorWhite);
        }
    }

    // This method is used to get selected items count only
    public int getSelectedCount() {
        return selectedItems.size();
    }

    // This method is used to clear selection
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
    }


    public void removeItem(int position) {
        // Selection keys are not shifted here, so callers remove from the highest selected
        // position down while the keys still match the rows.
        folders.remove(position);
        notifyItemRemoved(position);
    }


    // This method return the array list of selected items

    public List<Integer> getSelectedPositions() {

        // SparseBooleanArray keeps its keys in ascending order, so the list is ascending, e.g.
        // selecting row 4 and then row 1 yields [1, 4].
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }


    // This method is used for toggle selection
    public void toggleSelection(int position) {

        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }

        // Rebinds only this row, so onBindViewHolder applies or removes the highlight.
        notifyItemChanged(position);
    }
}
