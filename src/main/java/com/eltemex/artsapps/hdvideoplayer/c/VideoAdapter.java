/*
 * Binds video entries to RecyclerView rows that show a title, duration, resolution, thumbnail and
 * a badge for videos not yet played, and tracks a multi-selection keyed by position. Thumbnails
 * are loaded from the file path with Glide, and play state comes from PlayHistory, using the video
 * id as a string. Selection works as in the folder adapter: toggleSelection flips a position,
 * getSelectedPositions returns positions in ascending order, clearSelection rebinds every row, and
 * removeItem deletes from the list object passed in.
 */
package com.eltemex.artsapps.hdvideoplayer.c;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.FileDescriptorBitmapDecoder;
import com.bumptech.glide.load.resource.bitmap.VideoBitmapDecoder;
import com.squareup.picasso.Picasso;

import com.eltemex.artsapps.hdvideoplayer.R;
import com.eltemex.artsapps.hdvideoplayer.Utils.FileUris;
import com.eltemex.artsapps.hdvideoplayer.Utils.ThumbnailLoader;
import com.eltemex.artsapps.hdvideoplayer.model.VideoItem2;
import com.eltemex.artsapps.hdvideoplayer.b.PlayHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for RecyclerView to load all video
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    /**
     * Created in the constructor and registered as a request handler on a Picasso builder.
     */
    ThumbnailLoader imageHelper;
    public Context context;
    /**
     * The same list object the caller passed in; removeItem changes it in place.
     */
    private List<VideoItem2> videos;
    private SparseBooleanArray selectedItems = new SparseBooleanArray();


    /**
     * Building Picasso from the application context ties it to the app rather than to the given
     * context, which may be an activity.
     */
    public VideoAdapter(Context context, List<VideoItem2> videos) {
        this.context = context;
        this.videos = videos;
        imageHelper = new ThumbnailLoader();
        Picasso.Builder builder = new Picasso.Builder(context.getApplicationContext());
        builder.addRequestHandler(imageHelper);
        builder.build();


    }


    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public void onViewRecycled(VideoViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, final int position) {
        // Every bind step sits in one try block; if a step throws, the rest are skipped without
        // notice, and the views not yet reached keep the values from the holder's previous
        // binding.
        try {
            VideoItem2 videoItem = videos.get(position);
            holder.titleText.setText(videoItem.getTitle());
            holder.durationText.setText(videoItem.getDuration());
            holder.resolutionText.setText(videoItem.getResolution());

            File file = new File(videoItem.getPath());
            // Runs on every bind, so scrolling back to a row passes its file to FileUris.scanFile
            // again.
            FileUris.scanFile(context, file);

            FileDescriptorBitmapDecoder drawableThumbnailTransformation = new FileDescriptorBitmapDecoder(
                    new VideoBitmapDecoder(1000000),
                    Glide.get(context).getBitmapPool(),
                    DecodeFormat.PREFER_ARGB_8888);
            // Glide decodes the thumbnail from the file path as a bitmap and shows a black
            // placeholder until it is ready.
            BitmapTypeRequest<String> thumbRequest = Glide.with(context).load(videoItem.getPath()).asBitmap();
            thumbRequest.placeholder(R.color.colorblack);
            thumbRequest.into(holder.thumbnail);
            // highlight the currently selected item
            if (selectedItems.get(position, false)) {
                holder.selectItem();
            } else {
                // return the background of a deselected item to the initial color
                holder.deselectItem();

            }
            // Check for play history
            if (PlayHistory.isPlayed(context, "" + videoItem.getId())) {
                // Played videos lose the badge and unplayed ones show it, the opposite of the
                // folder adapter, which shows its badge when isNew is true.
                holder.newBadge.setVisibility(View.GONE);
            } else {
                holder.newBadge.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
        }
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.vdo_item, parent, false);
        return new VideoViewHolder(v);
    }

    // This method is used to clear the selection
    public void clearSelection() {
        selectedItems.clear();
        // Rebinds every row, since any of them may have been highlighted.
        notifyDataSetChanged();
    }


    // This method is used to count number of selected items.

    public int getSelectedCount() {
        return selectedItems.size();
    }


    public void removeItem(int position) {
        // Selection keys are positions and stay unchanged here, so remove from the highest
        // selected position first.
        videos.remove(position);
        notifyItemRemoved(position);
    }

    // This method returns list of all selected videos
    public List<Integer> getSelectedPositions() {

        // Keys come out of SparseBooleanArray in ascending order; e.g. toggling 5, then 2, then 5
        // again leaves [2].
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }


    // This method is used for toggle selection
    public void toggleSelection(int position) {
        // Unselecting deletes the key rather than storing false, so getSelectedCount stays equal
        // to the number of highlighted rows.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }


    static class VideoViewHolder extends RecyclerView.ViewHolder {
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
