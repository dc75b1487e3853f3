/*
 * Lists videos from the platform's media index and deletes them. Every read goes through query,
 * which turns each cursor row into a VideoItem2 with its date, duration and size already as text;
 * getVideos(path) and getFolders filter and group that list. Deleting removes the file found
 * through the row's data path, then the row; deleteFolders first collects the ids of each folder's
 * direct videos.
 */
package com.eltemex.artsapps.hdvideoplayer.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.eltemex.artsapps.hdvideoplayer.b.PlayHistory;
import com.eltemex.artsapps.hdvideoplayer.model.VideoItem;
import com.eltemex.artsapps.hdvideoplayer.model.VideoItem2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads the device's videos and their folders from the media index, and deletes videos with their
 * files.
 */
public class VideoDeleter {

    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * The cursor is read by position, so indexes 0 to 8 in query follow this order; adding or
     * moving a column means changing those reads.
     */
    private static final String[] COLUMNS = {
            MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.MIME_TYPE,
            MediaStore.Video.Media.RESOLUTION, MediaStore.Video.Media.DURATION,
            MediaStore.Video.Media.SIZE};

    private final Context context;

    public VideoDeleter(Context context) {
        this.context = context;
    }

    /**
     * Every video of the media index, ordered by title.
     */
    public List<VideoItem2> getVideos() {
        return query(null, null);
    }

    /**
     * The videos directly inside the folder at path; those of its sub-folders are left out.
     */
    public List<VideoItem2> getVideos(String path) {
        List<VideoItem2> videos = new ArrayList<>();
        // LIKE matches every path below the folder, sub-folders included, and "%" or "_" inside
        // path also act as wildcards; the parent check keeps only direct children. E.g. for
        // "/s/Movies", "/s/Movies/x/c.mp4" matches LIKE, but its parent is "/s/Movies/x".
        for (VideoItem2 video : query(MediaStore.Video.Media.DATA + " LIKE ?", new String[]{path + "/%"})) {
            if (path.equals(new File(video.getPath()).getParent())) {
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * The folders that hold videos, each with its video count and total size, in the order of
     * their first video's title.
     */
    public List<VideoItem> getFolders() {
        Map<String, VideoItem> folders = new LinkedHashMap<>();
        for (VideoItem2 video : getVideos()) {
            File folder = new File(video.getPath()).getParentFile();
            // Keyed by full path, so two folders with the same name in different places stay
            // apart.
            VideoItem item = folders.get(folder.getPath());
            if (item == null) {
                item = new VideoItem(folder.getName(), folder.getPath());
                folders.put(folder.getPath(), item);
            }
            // The id in text form is the play-history key; one unplayed video marks the folder
            // new.
            item.addVideo(video.getSizeBytes(), PlayHistory.isPlayed(context, "" + video.getId()));
        }
        return new ArrayList<>(folders.values());
    }

    /**
     * Deletes each video's file and its row in the media index.
     */
    public void deleteVideos(List<Long> ids) {
        ContentResolver resolver = context.getContentResolver();
        for (Long id : ids) {
            String[] args = {String.valueOf(id)};
            Cursor cursor = resolver.query(VIDEOS, new String[]{MediaStore.Video.Media.DATA},
                    MediaStore.Video.Media._ID + " = ?", args, null);
            if (cursor != null) {
                // A row without a data path touches no file, but its row is still deleted below.
                if (cursor.moveToFirst() && cursor.getString(0) != null) {
                    new File(cursor.getString(0)).delete();
                }
                cursor.close();
            }
            resolver.delete(VIDEOS, MediaStore.Video.Media._ID + " = ?", args);
        }
    }

    /**
     * Deletes the videos of each folder, files and rows.
     */
    public void deleteFolders(List<String> paths) {
        for (String path : paths) {
            List<Long> ids = new ArrayList<>();
            // Only direct children, so videos in sub-folders of path are kept.
            for (VideoItem2 video : getVideos(path)) {
                ids.add(video.getId());
            }
            deleteVideos(ids);
        }
    }

    private List<VideoItem2> query(String selection, String[] args) {
        List<VideoItem2> videos = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(VIDEOS, COLUMNS, selection, args,
                MediaStore.Video.Media.TITLE + " ASC");
        if (cursor == null) {
            return videos;
        }
        // A new formatter on each call; it uses the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
        while (cursor.moveToNext()) {
            long size = cursor.getLong(8);
            // DATE_ADDED is in seconds, hence the times 1000 for Date's milliseconds. The size
            // goes in twice: as text with 1024-based units, e.g. 1610612736 gives "1.5 GB", and as
            // bytes for folder sums.
            videos.add(new VideoItem2(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), dateFormat.format(new Date(cursor.getLong(4) * 1000L)),
                    cursor.getString(5), cursor.getString(6), formatDuration(cursor.getLong(7)),
                    FormatUtils.formatSize(size, false), size));
        }
        cursor.close();
        return videos;
    }

    /**
     * Milliseconds as m:ss text, or h:mm:ss from an hour on.
     */
    private static String formatDuration(long millis) {
        // Whole seconds only: 3723000 ms is 3723 s, giving minutes 62 % 60 = 2 and seconds 3, so
        // "1:02:03"; 65000 ms gives "01:05", since minutes are padded too.
        long seconds = millis / 1000;
        String minutesAndSeconds = FormatUtils.pad(String.valueOf(seconds / 60 % 60)) + ":"
                + FormatUtils.pad(String.valueOf(seconds % 60));
        return seconds >= 3600 ? seconds / 3600 + ":" + minutesAndSeconds : minutesAndSeconds;
    }
}
