/*
 * Backs a list of FileItem rows with a full list and a displayed list, which FileNameFilter
 * narrows by a case-insensitive name substring. setItems replaces the full list and then either
 * reapplies the last filter text at once on the calling thread or shows everything. Filter.filter
 * runs the same matching and swaps the displayed list in publishResults. getView binds each
 * displayed entry to a FileItemView; it hides empty size text and, in add mode, swaps selected
 * rows to their add container.
 */
package io.soft.videovoicechanger.Video_Voice.gallery.filelist;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Video_Voice.gallery.util.AddModeUtils;

import java.util.ArrayList;
import java.util.List;

public class FileListAdapter extends BaseAdapter implements Filterable {
    /**
     * Static, so the last filter text from any adapter instance is reused by every setItems call
     * with filter set; a null constraint stores null.
     */
    private static String filterText;
    private FileNameFilter filter = new FileNameFilter();

    private List<FileItem> displayedItems = new ArrayList<>();
    private List<FileItem> allItems = new ArrayList<>();
    private Context context;

    public FileListAdapter(Context ctx) {
        this.context = ctx;
    }

    public void setItems(List<FileItem> items, boolean filter) {
        this.allItems = items;

        if (filter) {
            this.displayedItems = this.filter.filterItems(filterText);
        } else {
            // Shares the caller's list rather than copying it; setItems itself does not call
            // notifyDataSetChanged.
            this.displayedItems = items;
        }

    }

    @Override
    public int getCount() {
        return displayedItems.size();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return displayedItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItemView btv;

        if (convertView == null) {
            btv = new FileItemView(context, displayedItems.get(position));
        } else {
            btv = (FileItemView) convertView;
        }

        btv.setText(displayedItems.get(position).getName());
        btv.setTextColor(Color.BLACK);
        // Each bind first resets the add and content containers, so a recycled row never keeps the
        // add-mode state of the entry it showed before.
        btv.setaddVisibility(View.GONE);
        btv.setcontentVisibility(View.VISIBLE);

        // Folders carry an empty size text, so their info line is hidden.
        if (displayedItems.get(position).getInfo().equals("")) {
            btv.setInfoVisibility(View.GONE);
        } else {
            btv.setInfoVisibility(View.VISIBLE);
        }

        btv.setInfo(displayedItems.get(position).getInfo());

        // Matches anywhere in the name, so "mpg_clip.mp4" also gets the video thumbnail.
        if (displayedItems.get(position).getName().contains("mpg") || displayedItems.get(position).getName().contains("mpeg")) {
            btv.setIcon(context.getResources().getDrawable(R.drawable.video_thumb));
        } else {
            btv.setIcon(displayedItems.get(position).getIcon());
        }

        if (AddModeUtils.isAddMode(context)) {
            if (displayedItems.get(position).selected) {
                btv.setaddVisibility(View.VISIBLE);
                btv.setcontentVisibility(View.GONE);
            }
        }
        return btv;
    }


    class FileNameFilter extends Filter {
        List<FileItem> filterItems(CharSequence constraint) {
            // Calls performFiltering directly, so neither publishResults nor notifyDataSetChanged
            // runs here.
            return (List<FileItem>) performFiltering(constraint).values;
        }


        @Override
        protected FilterResults performFiltering(CharSequence sequence) {
            filterText = sequence != null ? sequence.toString() : null;

            FilterResults filterResults = new FilterResults();
            if (FileListAdapter.this.allItems == null) {
                filterResults.count = 0;
                filterResults.values = null;
                return filterResults;
            }

            int count = FileListAdapter.this.allItems.size();
            if (sequence != null && sequence.length() != 0) {
                int count2 = 0;
                List<FileItem> items = new ArrayList<>(count);
                String constraintString = sequence.toString().toLowerCase();
                for (int i = 0; i < count; i++) {
                    FileItem entry = FileListAdapter.this.allItems.get(i);
                    // Both sides are lowercased, so "CAT" matches "my_cat.mp4".
                    if (entry.getName().toLowerCase().contains(constraintString)) {
                        count2++;
                        items.add(entry);
                    }
                }
                filterResults.count = count2;
                filterResults.values = items;
                return filterResults;
            }
            filterResults.count = count;
            // An empty or null constraint returns the full list itself, not a copy.
            filterResults.values = FileListAdapter.this.allItems;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            FileListAdapter.this.displayedItems = (List<FileItem>) filterResults.values;
            notifyDataSetChanged();
        }
    }
}
