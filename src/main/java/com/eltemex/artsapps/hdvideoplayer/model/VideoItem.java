package com.eltemex.artsapps.hdvideoplayer.model;

/**
 * A folder of videos: its name and path, how many videos it holds and their total size in bytes.
 * New while it holds a video that was never played.
 */
public class VideoItem {

    private final String name;
    private final String path;
    private int videoCount;
    private long size;
    private boolean isNew;

    public VideoItem(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Counts one more video of the given size, keeping the folder new once one unplayed video
     * was added.
     */
    public void addVideo(long videoSize, boolean played) {
        videoCount++;
        size += videoSize;
        isNew |= !played;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public long getSize() {
        return size;
    }

    public boolean isNew() {
        return isNew;
    }
}
