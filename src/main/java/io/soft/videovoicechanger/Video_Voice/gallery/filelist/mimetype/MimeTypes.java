/*
 * Maps a file name to its video mime type through a fixed table of lower-case extensions, filled
 * in the constructor.
 */
package io.soft.videovoicechanger.Video_Voice.gallery.filelist.mimetype;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Mime type by file extension. Only video types are known, so every other file gets null.
 */
public class MimeTypes {
    private final Map<String, String> types = new HashMap<>();

    public MimeTypes() {
        types.put("3gp", "video/3gpp");
        types.put("3g2", "video/3gpp2");
        types.put("avi", "video/x-msvideo");
        types.put("flv", "video/x-flv");
        types.put("m4v", "video/x-m4v");
        types.put("mkv", "video/x-matroska");
        types.put("mov", "video/quicktime");
        types.put("mp4", "video/mp4");
        types.put("mpeg", "video/mpeg");
        types.put("mpg", "video/mpeg");
        types.put("ts", "video/mp2t");
        types.put("webm", "video/webm");
        types.put("wmv", "video/x-ms-wmv");
    }

    /**
     * Case-insensitive on the extension after the last dot; a name without a dot gets null.
     */
    public String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        // Everything after the last dot is the extension: "Clip.MP4" gives "mp4" and so
        // "video/mp4", while "a.tar.gz" looks up "gz" and gets null. Locale.ROOT keeps the
        // lower-casing the same under every device language.
        return types.get(fileName.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
