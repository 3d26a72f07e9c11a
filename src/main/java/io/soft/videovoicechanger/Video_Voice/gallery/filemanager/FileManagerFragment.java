/*
 * Lets the user walk the external storage tree and pick a video file. Each browseTo starts a new
 * DirectoryScanner for one directory. The scanner reports through the handler, with progress
 * messages and then a ScanResult, which showResult turns into the rows. Tapping a row either moves
 * up or into a subfolder, which starts another scan, or hands the file's path to
 * SelectVideoFileActivity.openTrimmer. currentDirectory outlives a rebuilt view, so returning to
 * the tab reopens the last folder.
 */
package io.soft.videovoicechanger.Video_Voice.gallery.filemanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Video_Voice.gallery.SelectVideoFileActivity;
import io.soft.videovoicechanger.Video_Voice.gallery.filelist.DirectoryScanner;
import io.soft.videovoicechanger.Video_Voice.gallery.filelist.FileItem;
import io.soft.videovoicechanger.Video_Voice.gallery.filelist.FileListAdapter;
import io.soft.videovoicechanger.Video_Voice.gallery.filelist.ScanResult;
import io.soft.videovoicechanger.Video_Voice.gallery.filelist.mimetype.MimeTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * FileManager tab: browses external storage, one directory at a time, listing its folders and
 * videos. Below the storage root the list starts with a parent entry that goes up.
 */
public class FileManagerFragment extends Fragment {
    /**
     * Name of the up entry; no real entry in a directory listing has this name, so it can't
     * collide with a file.
     */
    private static final String PARENT_ENTRY = "..";

    private final MimeTypes mimeTypes = new MimeTypes();
    private File rootDirectory;
    private File currentDirectory;
    private DirectoryScanner scanner;
    private FileListAdapter adapter;
    private ProgressBar progressBar;

    /**
     * Bound to the looper of the thread that builds the fragment, so scan messages are handled
     * there, where the views may be changed.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 500:
                    // A finished scan; its lists replace the rows.
                    showResult((ScanResult) msg.obj);
                    break;
                case 501:
                    // arg1 is the progress and arg2 the maximum, so arg1 3 with arg2 12 fills a
                    // quarter of the bar.
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setMax(msg.arg2);
                    progressBar.setProgress(msg.arg1);
                    break;
            }
        }
    };

    /**
     * The pager's position and the application context are not kept: the fragment takes its
     * context from its activity.
     */
    public static FileManagerFragment newInstance(int position, Context context) {
        return new FileManagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filemanager, container, false);
        progressBar = view.findViewById(R.id.scan_progress);
        adapter = new FileListAdapter(getActivity());
        ListView list = view.findViewById(R.id.file_list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                openItem((FileItem) adapter.getItem(position));
            }
        });
        // The root is also the level at which the up entry stops appearing, and it is passed to
        // every scanner.
        rootDirectory = Environment.getExternalStorageDirectory();
        // A fragment whose view is rebuilt keeps currentDirectory and reopens that folder instead
        // of the root.
        browseTo(currentDirectory != null ? currentDirectory : rootDirectory);
        return view;
    }

    @Override
    public void onDestroyView() {
        if (scanner != null) {
            // Sets the running scanner's aborted flag before the views it would fill are gone.
            scanner.aborted = true;
        }
        super.onDestroyView();
    }

    private void openItem(FileItem item) {
        if (PARENT_ENTRY.equals(item.getName())) {
            // The up entry is only added below the root, so getParentFile has a parent to return
            // here.
            browseTo(currentDirectory.getParentFile());
            return;
        }
        // Rows are matched back to files by name inside the current directory, so the name is
        // enough to rebuild the path.
        File file = new File(currentDirectory, item.getName());
        if (file.isDirectory()) {
            browseTo(file);
        } else {
            ((SelectVideoFileActivity) getActivity()).openTrimmer(file.getAbsolutePath());
        }
    }

    /**
     * Aborts a scan still running, so only the last directory's result reaches the list.
     */
    private void browseTo(File directory) {
        if (scanner != null) {
            scanner.aborted = true;
        }
        currentDirectory = directory;
        // A fresh scanner for each directory; the aborted one is dropped, not reused.
        scanner = new DirectoryScanner(directory, getActivity(), handler, mimeTypes, rootDirectory.getAbsolutePath());
        scanner.start();
    }

    private void showResult(ScanResult result) {
        List<FileItem> items = new ArrayList<>();
        // Going up from a folder just under the root gives the same path as rootDirectory, so
        // equals hides the up entry there.
        if (!currentDirectory.equals(rootDirectory)) {
            items.add(new FileItem(PARENT_ENTRY, "", getResources().getDrawable(R.drawable.sdcard_thumb), false));
        }
        // Order of rows: the up entry, the scanner's own parent entries, folders, then videos.
        items.addAll(result.parentEntries);
        items.addAll(result.folders);
        items.addAll(result.videos);
        adapter.setItems(items, false);
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }
}
