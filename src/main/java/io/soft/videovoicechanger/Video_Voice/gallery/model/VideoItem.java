/*
 * Holds the three values that VideosFragment reads for each media store row, as public fields set
 * once by the constructor.
 */
package io.soft.videovoicechanger.Video_Voice.gallery.model;

import android.net.Uri;

/**
 * One video of the media store: its content uri (for the thumbnail), file path and display name.
 */
public class VideoItem {
    public Uri uri;
    public String path;
    public String name;

    public VideoItem(Uri uri, String path, String name) {
        this.uri = uri;
        this.path = path;
        this.name = name;
    }
}
