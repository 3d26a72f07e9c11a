/*
 * Keeps the row height last given to set in one static field, shared across the process.
 */
package io.soft.videovoicechanger.Video_Voice.gallery.filelist;

/**
 * Last height of a laid-out file list row, shared by every list.
 */
public class RowHeight {
    private static int height;

    public static void set(int rowHeight) {
        height = rowHeight;
    }
}
