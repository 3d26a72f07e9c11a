/*
 * Lists every video in the external media store, newest added first, as VideoItems. It hands them
 * to ThumbnailGridAdapter together with the shared Universal Image Loader. The query runs each
 * time the view is created, so a new view includes videos added since the last one. The loader is
 * initialised with default settings the first time any fragment needs it.
 */
package io.soft.videovoicechanger.Video_Voice.gallery;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Video_Voice.gallery.adapter.ThumbnailGridAdapter;
import io.soft.videovoicechanger.Video_Voice.gallery.model.VideoItem;

import java.util.ArrayList;

/**
 * Videos tab: the media store's videos, newest first, in a grid. Tapping a cell opens the trim
 * screen through the activity's openTrimmer.
 */
public class VideosFragment extends Fragment {

    /**
     * The pager's position and the application context are not kept: the fragment takes its
     * context from its activity, which ThumbnailGridAdapter needs to be SelectVideoFileActivity.
     */
    public static VideosFragment newInstance(int position, Context context) {
        return new VideosFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos, container, false);
        ImageLoader imageLoader = ImageLoader.getInstance();
        // ImageLoader is one instance per process and must be initialised before the adapter uses
        // it; this check makes that happen only once.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
        }
        GridView grid = view.findViewById(R.id.grid_videos);
        // The videos are read before the adapter is built, so the grid shows the state of the
        // media store when the view was created.
        grid.setAdapter(new ThumbnailGridAdapter(getActivity(), loadVideos(), imageLoader, 1));
        return view;
    }

    private ArrayList<VideoItem> loadVideos() {
        ArrayList<VideoItem> videos = new ArrayList<>();
        // Only the id, the file path in DATA and the display name are read.
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME};
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        // A null cursor (no media store) leaves the grid empty.
        if (cursor == null) {
            return videos;
        }
        while (cursor.moveToNext()) {
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID));
            // The content uri is built from the id: id 42 gives EXTERNAL_CONTENT_URI with "/42"
            // appended.
            videos.add(new VideoItem(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)),
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME))));
        }
        cursor.close();
        return videos;
    }
}
