package com.eltemex.artsapps.hdvideoplayer.c;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.j;

import c.a.a.q.k.e.h;
import c.a.a.q.k.e.s;
import c.c.a.r;

import com.eltemex.artsapps.hdvideoplayer.R;
import com.eltemex.artsapps.hdvideoplayer.Utils.FileUris;
import com.eltemex.artsapps.hdvideoplayer.Utils.ThumbnailLoader;
import com.eltemex.artsapps.hdvideoplayer.a.VideoItem2;
import com.eltemex.artsapps.hdvideoplayer.b.PlayHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for RecyclerView to load all video
 */
public class VideoAdapter extends j.g<VideoAdapter.VideoViewHolder> {

    ThumbnailLoader imageHelper;
    public Context context;
    /**
     * Shared by reference with the caller, so removeItem changes the caller's list as well.
     */
    private List<VideoItem2> videos;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();


    public VideoAdapter(Context context, List<VideoItem2> videos) {
        this.context = context;
        this.videos = videos;
        imageHelper = new ThumbnailLoader();
        r.b_2 bulder = new r.b_2(context.getApplicationContext());
        bulder.a(imageHelper);
        bulder.a();


    }


    @Override
    public int a() {
        return videos.size();
    }

    @Override
    public void d(VideoViewHolder holder) {
        super.d(holder);
    }

    @Override
    public void b(final VideoViewHolder holder, final int position) {
        // Any failure while binding is swallowed. The row then keeps whatever the recycled holder
        // showed before.
        try {
            VideoItem2 videoItem = videos.get(position);
            holder.titleText.setText(videoItem.getTitle());
            holder.durationText.setText(videoItem.getDuration());
            holder.resolutionText.setText(videoItem.getResolution());

            File file = new File(videoItem.getPath());
            // This runs on every bind, including each time a recycled row scrolls back into view.
            FileUris.scanFile(context, file);

            Placeholder placeholder = new Placeholder();
            h drawableThumbnailTransformation = new h(
                    new s(1000000),
                    c.a.a.j.a(context).d(),
                    c.a.a.q.a_2.PREFER_ARGB_8888);
            c.a.a.b_2 thumbRequest = c.a.a.j.c(context).a(videoItem.getPath()).l();
            thumbRequest.a_6(R.color.colorblack);
            thumbRequest.a(holder.thumbnail);
            // highlight the currently selected item
            if (selectedItems.get(position, false)) {
                // Both branches are required because holders are recycled. Otherwise a reused row
                // keeps a stale highlight.
                holder.selectItem();
            } else {
                // return the background of a deselected item to the initial color
                holder.deselectItem();

            }
            // Check for play history
            if (PlayHistory.isPlayed(context, "" + videoItem.getId())) {
                holder.newBadge.setVisibility(View.GONE);
            } else {
                holder.newBadge.setVisibility(View.GONE);
            }

        } catch (Exception r) {
        }
    }

    @Override
    public VideoViewHolder b(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vdo_item, parent, false);
        return new VideoViewHolder(v);
    }

    // This method is used to clear the selection
    public void clearSelection() {
        selectedItems.clear();
        c();
    }


    // This method is used to count number of selected items.

    public int getSelectedCount() {
        return selectedItems.size();
    }


    /**
     * Selection keys are not shifted, so positions after this one no longer match their rows until
     * the selection is cleared.
     */
    public void removeItem(int position) {
        videos.remove(position);
        d(position);
    }

    // This method returns list of all selected videos
    public List<Integer> getSelectedPositions() {

        // SparseBooleanArray keeps keys sorted, so positions are returned in ascending order.
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }


    // This method is used for toggle selection
    public void toggleSelection(int position) {
        if (selectedItems.get(position, false)) {
            // Deleting rather than storing false keeps getSelectedCount equal to the selected
            // rows.
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        c(position);
    }


    public class Placeholder {
    }

    /**
     * Views are looked up once per holder, so binding never searches the layout again.
     */
    static class VideoViewHolder extends j.d0 {
        LinearLayout itemLayout;
        TextView titleText;
        TextView durationText;
        TextView resolutionText;
        ImageView thumbnail;
        ImageView newBadge;

        public VideoViewHolder(View itemView) {
            super(itemView);

            itemLayout = (LinearLayout) itemView.findViewById(R.id.video_item);
            titleText = (TextView) itemView.findViewById(R.id.tv_title);
            durationText = (TextView) itemView.findViewById(R.id.tv_duration);
            resolutionText = (TextView) itemView.findViewById(R.id.tv_resolution);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_video_thumb);
            newBadge = (ImageView) itemView.findViewById(R.id.tv_title_new);
        }

        public void selectItem() {
            itemLayout.setBackgroundResource(R.drawable.selected_item);
        }

        public void deselectItem() {
            itemLayout.setBackgroundResource(R.color.colorWhite);
        }
    }
}
