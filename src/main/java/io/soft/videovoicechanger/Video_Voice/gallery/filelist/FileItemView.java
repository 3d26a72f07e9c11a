/*
 * Inflates the filelist_item layout into itself and exposes setters for the icon, the name, the
 * size text and the visibility of two inner containers. FileListAdapter toggles these containers
 * to show either a row's normal content or its add-mode view.
 */
package io.soft.videovoicechanger.Video_Voice.gallery.filelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.soft.videovoicechanger.R;

public class FileItemView extends LinearLayout {
    public LinearLayout addContainer;
    public LinearLayout contentContainer;

    private TextView infoView;
    private ImageView iconView;
    private TextView textView;


    public FileItemView(Context ctx, FileItem item) {
        super(ctx);
        ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.filelist_item, this, true);

        addContainer = findViewById(R.id.ll_addview);
        contentContainer = findViewById(R.id.ll_contentview);
        iconView = findViewById(R.id.icon);
        infoView = findViewById(R.id.info);
        textView = findViewById(R.id.text);
    }

    public void setIcon(Drawable icon) {
        this.iconView.setImageDrawable(icon);
    }

    public void setInfo(String text) {
        infoView.setText(text);
    }

    public void setInfoVisibility(int visibility) {
        infoView.setVisibility(visibility);
    }

    public void setText(String text) {
        textView.setText(text);

        // A row that has not been laid out yet reports a height of 0, so only rows already
        // measured pass their height to RowHeight.set.
        int height = getHeight();
        if (height > 0) {
            RowHeight.set(height);
        }
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setaddVisibility(int visibility) {
        addContainer.setVisibility(visibility);
    }

    /**
     * Takes a drawable resource id, not a Drawable.
     */
    public void setbackgroundll(int drawable) {
        setBackgroundResource(drawable);
    }

    public void setcontentVisibility(int visibility) {
        contentContainer.setVisibility(visibility);
    }
}
