/*
 * One row of the media index as read by VideoDeleter's query, unchanged after construction, with
 * date, duration and size stored as display text and the size also as bytes.
 */
package com.eltemex.artsapps.hdvideoplayer.model;

import java.io.Serializable;

/**
 * One video of the media index. Serializable, since the player gets the list in a Bundle.
 */
public class VideoItem2 implements Serializable {

    /**
     * The media index's row id, used to delete the row and, as text, as the play-history key.
     */
    private final long id;
    private final String title;
    private final String name;
    private final String path;
    /**
     * Already formatted as dd/MM/yyyy HH:mm in the device's time zone.
     */
    private final String dateAdded;
    private final String mimeType;
    private final String resolution;
    /**
     * Display text such as "01:05" or "1:02:03", not milliseconds.
     */
    private final String duration;
    /**
     * E.g. "1.5 GB"; sizeBytes keeps the exact count that folder totals add up.
     */
    private final String sizeText;
    private final long sizeBytes;

    public VideoItem2(long id, String title, String name, String path, String dateAdded,
                      String mimeType, String resolution, String duration, String sizeText,
                      long sizeBytes) {
        this.id = id;
        this.title = title;
        this.name = name;
        this.path = path;
        this.dateAdded = dateAdded;
        this.mimeType = mimeType;
        this.resolution = resolution;
        this.duration = duration;
        this.sizeText = sizeText;
        this.sizeBytes = sizeBytes;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getResolution() {
        return resolution;
    }

    public String getDuration() {
        return duration;
    }

    public String getSizeText() {
        return sizeText;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }
}
