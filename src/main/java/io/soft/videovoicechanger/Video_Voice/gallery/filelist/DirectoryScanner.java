/*
 * Runs on its own thread to list one directory and sort its entries into folders, video files and
 * the entry whose path equals the given parent path. It posts them to the handler as a ScanResult
 * with message code 500. Setting the volatile aborted flag from another thread stops the scan at
 * the next check. clearReferences drops the context, mime table and handler on every exit, so the
 * finished thread holds none of them. Video sizes are formatted through a Formatter method that
 * the static initializer looks up once by reflection.
 */
package io.soft.videovoicechanger.Video_Voice.gallery.filelist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Video_Voice.gallery.filelist.mimetype.MimeTypes;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DirectoryScanner extends Thread {
    public volatile boolean aborted;

    private Handler handler;
    private final File directory;
    private Context context;
    private String parentPath;
    private MimeTypes mimeTypes;
    private long startTime;

    static Method formatFileSizeMethod;

    public DirectoryScanner(File f, Context ctx, Handler result, MimeTypes mimeTypes, String parentDir) {
        super("Directory Scanner");

        this.directory = f;
        this.context = ctx;
        this.handler = result;
        this.mimeTypes = mimeTypes;
        this.parentPath = parentDir;
    }

    private void clearReferences() {
        this.context = null;
        this.mimeTypes = null;
        this.handler = null;
    }

    private void sendProgress(int progress, int max) {
        // Posts only on every 50th item, and only once a second has passed since counting began;
        // e.g. item 50 at 0.4 s sends nothing, while item 100 at 1.2 s sends 100 out of len.
        if (progress % 50 == 0) {
            if (SystemClock.uptimeMillis() - startTime >= 1000) {
                // 501: progress update
                Message msg = handler.obtainMessage(501);
                msg.arg1 = progress;
                msg.arg2 = max;
                msg.sendToTarget();
            }
        }
    }

    private static void loadFormatMethod() {
        try {
            Class<?> formatterClass = Class.forName("android.text.format.Formatter");
            formatFileSizeMethod = formatterClass.getMethod("formatFileSize", Context.class, long.class);
        } catch (Exception e) {
        }
    }

    static {
        loadFormatMethod();
    }

    @Override
    public void run() {
        List<FileItem> videoFiles, folders;
        List<FileItem> parentEntries;
        Drawable folderIcon, videoIcon, parentIcon;

        boolean hasNoMedia = false;
        String stringSize;


        Log.v("OIFM_DirScanner", "Scanning directory " + directory);

        File[] list = directory.listFiles();

        if (aborted) {
            Log.v("OIFM_DirScanner", "Scan aborted");
            clearReferences();
            return;
        }

        int len;

        // listFiles returns null for an unreadable or non-directory path; the scan then still
        // posts an empty result.
        if (list == null) {
            len = 0;
            Log.v("OIFM_DirScanner", "Returned null - inaccessible directory?");
        } else {
            len = list.length;
        }


        startTime = SystemClock.uptimeMillis();

        Log.v("OIFM_DirScanner", "Counting files... (total count=" + len + ")");
        folders = new ArrayList<FileItem>(len);
        videoFiles = new ArrayList<FileItem>(len);
        parentEntries = new ArrayList<FileItem>(3);

        parentIcon = context.getResources().getDrawable(R.drawable.sdcard_thumb);
        folderIcon = context.getResources().getDrawable(R.drawable.ic_folder);
        videoIcon = context.getResources().getDrawable(R.drawable.video_thumb);
        if (list != null) {
            int count = 0;
            for (File file : list) {
                if (aborted) {
                    Log.v("OIFM_DirScanner", "Scan aborted while checking files");
                    clearReferences();
                    return;
                }
                sendProgress(++count, len);

                if (!file.isDirectory()) {
                    String name = file.getName();

                    // Once a .nomedia file is seen, the flag stays true for the rest of the scan.
                    if (!hasNoMedia) {
                        hasNoMedia = name.equalsIgnoreCase(".nomedia");
                    }

                    String mimeType = mimeTypes.getMimeType(name);
                    // Files whose mime type is unknown are skipped; files with known non-video
                    // types fail the next check and are dropped as well.
                    if ((mimeType == null) ) {
                        continue;
                    }


                    if (mimeType.contains("video/")) {
                        // Format the size with android.text.format.Formatter if it was found,
                        // otherwise fall back to plain kilobytes.
                        try {
                            Object[] o = new Object[2];
                            o[0] = context;
                            o[1] = file.length();
                            stringSize = (String) formatFileSizeMethod.invoke(null, o);

                        } catch (Exception e) {
                            // Reached when the reflective call fails, including when the method
                            // was never found; e.g. 5,000,000 bytes gives 4882 KB by integer
                            // division.
                            stringSize = Long.toString(file.length() / 1024) + " KB";
                        }
                        videoFiles.add(new FileItem(file.getName(), stringSize, videoIcon, false));
                    }
                } else if (file.getAbsolutePath().equals(parentPath)) {
                    parentEntries.add(new FileItem(file.getName(), "", parentIcon, false));
                } else {
                    folders.add(new FileItem(file.getName(), "", folderIcon, false));
                }
            }
        }

        Log.v("OIFM_DirScanner", "Sorting results...");
        // Sorting uses FileItem's case-sensitive name order.
        Collections.sort(folders);
        Collections.sort(videoFiles);

        // An abort after the loop still sorts but posts nothing.
        if (!aborted) {
            Log.v("OIFM_DirScanner", "Sending data back to main thread");

            ScanResult result = new ScanResult();
            result.folders = folders;
            result.videos = videoFiles;
            result.parentEntries = parentEntries;
            result.hasNoMedia = hasNoMedia;

            // 500: scan finished, result attached
            Message message = handler.obtainMessage(500, result);
            message.sendToTarget();
        }
        clearReferences();
    }
}
