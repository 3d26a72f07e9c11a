/*
 * Shows video items as a grid of square thumbnail cells, each with a name label, and opens the
 * trimmer for an item when its cell is tapped in select mode 1. The constructor copies the given
 * list and sizes cells from the screen width. getView recycles rows through a ViewHolder tag and
 * loads each thumbnail asynchronously from the item's uri through the supplied ImageLoader. It
 * also rebinds the click listener to the current position on every call.
 */
package io.soft.videovoicechanger.Video_Voice.gallery.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Video_Voice.gallery.SelectVideoFileActivity;
import io.soft.videovoicechanger.Video_Voice.gallery.model.VideoItem;

import java.util.ArrayList;

public class ThumbnailGridAdapter extends BaseAdapter {
    ImageLoader imageLoader;
    ArrayList<VideoItem> items = new ArrayList<>();
    private LayoutInflater inflater;
    private final Context context;
    int cellSize, selectMode, thumbSize;

    private class ViewHolder {
        TextView title;
        ImageView thumbnail;
        RelativeLayout container;
    }

    public ThumbnailGridAdapter(Context context, ArrayList<VideoItem> arrayList, ImageLoader imageLoader, int selectMode) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.selectMode = selectMode;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Copies the caller's entries, so later changes to that list are not seen by the adapter.
        this.items.addAll(arrayList);
        // A third of the screen width in pixels; on a 1080-pixel-wide screen this is 360, so three
        // cells fit across one row.
        this.thumbSize = this.context.getResources().getDisplayMetrics().widthPixels / 3;
        this.cellSize = this.thumbSize;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int i) {
        return this.items.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.select_video_row, null);
            viewHolder = new ViewHolder();
            viewHolder.thumbnail = view.findViewById(R.id.image_preview);
            viewHolder.title = view.findViewById(R.id.file_name);
            viewHolder.container = view.findViewById(R.id.rl_main);
            // The cell container is thumbSize minus 30 on each side, e.g. 330 by 330 pixels for a
            // thumbSize of 360; it is set only when the row is inflated, and recycled rows keep
            // it.
            viewHolder.container.setLayoutParams(new LinearLayout.LayoutParams(this.thumbSize - 30, this.thumbSize - 30));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // resetViewBeforeLoading clears a recycled cell's old thumbnail while the new one loads;
        // images are cached in memory and on disk, downsampled by powers of two, and faded in over
        // 300 ms after a 100 ms delay.
        imageLoader.displayImage(this.items.get(position).uri.toString(), viewHolder.thumbnail, new DisplayImageOptions.Builder().showImageOnLoading(R.color.trans).cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).delayBeforeLoading(100).resetViewBeforeLoading(true).displayer(new FadeInBitmapDisplayer(300)).build());
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The context is cast to SelectVideoFileActivity, so in this mode the adapter must
                // be built with that activity.
                if (ThumbnailGridAdapter.this.selectMode == 1) {
                    ((SelectVideoFileActivity) ThumbnailGridAdapter.this.context).openTrimmer(items.get(position).path);
                }
            }
        });
        viewHolder.title.setText(items.get(position).name);
        return view;
    }
}
