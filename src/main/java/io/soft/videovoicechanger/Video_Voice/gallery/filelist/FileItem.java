/*
 * Holds one list entry's name, size text, icon and selection flag, and orders entries by name for
 * sorting.
 */
package io.soft.videovoicechanger.Video_Voice.gallery.filelist;

import android.graphics.drawable.Drawable;

public class FileItem implements Comparable
{
    private Drawable icon;
    private String name = "";
    private String sizeText = "";
    public boolean selected = false;
    private boolean visible = true;

    public FileItem(String text, String sizeText, Drawable icon, boolean addSelect) {
        this.icon = icon;
        this.name = text;
        this.sizeText = sizeText;
        this.selected = addSelect;
    }

    /**
     * Plain String order, so it is case-sensitive: "Zoo" sorts before "apple"; a null name on this
     * item throws IllegalArgumentException.
     */
    public int compareName(FileItem other) {
        if (this.name != null) {
            return this.name.compareTo(other.getName());
        }

        else throw new IllegalArgumentException();
    }

    public String getName() {
        return name;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getInfo() {
        return sizeText;
    }

    public Drawable getIcon() {
        return icon; }

    @Override
    public int compareTo(Object arg) {
        // The argument must be a FileItem, otherwise the cast throws ClassCastException.
        return compareName((FileItem) arg);
    }
}
