/*
 * Holds one media item's id, path, type, capture time and optional duration text, and sorts items
 * newest first. compareTo compares the other item's time with this one's, reversing the natural
 * order.
 */
package com.brinomex.audiocutter;

import android.net.Uri;

public class MediaObject implements Comparable<MediaObject> {

    private int id;
    private String path;
    /**
     * Boxed Long, but it is only ever set from a primitive long, so it is never null when
     * compareTo unboxes it.
     */
    private Long mediaTakenDateMillis;
    private MediaType mediaType;
    /**
     * Not set by the constructor; stays null until setDuration is called.
     */
    private String duration;

    public MediaObject(int id, String path, MediaType mediaType, long mediaTakenDateMillis) {
        this.id = id;
        this.path = path;
        this.mediaType = mediaType;
        this.mediaTakenDateMillis = mediaTakenDateMillis;
    }

    @Override
    public int compareTo(MediaObject o) {
        // Example: this item at 1000 ms and o at 2000 ms gives a positive result, so this item
        // sorts after the newer one.
        return o.mediaTakenDateMillis.compareTo(mediaTakenDateMillis);
    }

    public String getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public Long getMediaTakenDateMillis() {
        return mediaTakenDateMillis;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    /**
     * The path is parsed as given, so a plain file path becomes a URI with no scheme.
     */
    public Uri getMediaUri() {
        return Uri.parse(path);
    }

    public String getPath() {
        return path;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMediaTakenDateMillis(long mediaTakenDateMillis) {
        this.mediaTakenDateMillis = mediaTakenDateMillis;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
