/*
 * Carries one directory scan's sorted folders, sorted videos, parent entries, and whether a
 * .nomedia file appeared.
 */
package io.soft.videovoicechanger.Video_Voice.gallery.filelist;

import java.util.List;

public class ScanResult {
    public List<FileItem> folders;
    public boolean hasNoMedia;
    public List<FileItem> parentEntries;
    public List<FileItem> videos;
}
