/*
 * Runs a bundled ffmpeg binary from the app's private data folder as a child process.
 * installFfmpeg puts it in place from assets and makes it executable. The media helpers trim,
 * extract audio, or put an audio track onto a video. Each helper merges stderr into stdout, logs
 * every output line, then waits for the exit, so it blocks its thread and belongs off the UI
 * thread. Errors are caught and printed, never thrown, so callers cannot tell whether the output
 * file was made. trimMedia also depends on startTime and duration being set by the caller first.
 */
package io.soft.videovoicechanger.Video_Voice.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import io.soft.videovoicechanger.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FfmpegUtils {

    /**
     * Entry 0 is both the asset name and the file name under the app's data folder.
     */
    public static String[] ffmpegAssetNames = new String[]{"ffmpeg"};
    public static String tempPath;
    /**
     * Passed to ffmpeg as text exactly as the caller sets them.
     */
    public static String startTime, duration;

    /**
     * The external storage root plus the folder_name string. The Trim and Audio folders sit
     * directly under it.
     */
    public static String getAppFolder(Context context) {
        return Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" +
                context.getResources().getString(R.string.folder_name);
    }

    /**
     * Resamples to 44100 Hz, 2 channels, 256k. -y overwrites an existing output file. Returns once
     * ffmpeg has exited.
     */
    public static void convertVideoToAudio(String input, String output) {
        try {
            Log.i("jj", "videoToAudio: " + output);
            ProcessBuilder builder = new ProcessBuilder("/data/data/io.soft.videovoicechanger/ffmpeg",
                    "-y", "-i", input, "-vn", "-ar", "44100", "-ac", "2", "-b:a", "256k", "-f", "mp2", output);
            // ffmpeg writes its log to stderr. Reading one merged stream to the end keeps that
            // pipe from filling and stalling the process.
            builder.redirectErrorStream(true);
            Process p = builder.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            Log.v("", "***Starting FFMPEG***");
            String line = "";
            while ((line = reader.readLine()) != null) {
                Log.d("jj", line);
            }
            reader.close();
            p.waitFor();
            Log.d("Stop", "After While");
        } catch (IOException | InterruptedException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }

    /**
     * -ss before -i seeks the input, and -t limits the length. "-c copy" copies the streams
     * without re-encoding. audOut does not appear in the command.
     */
    public static void trimMedia(String path, String outputPath, String audOut) {

        try {

            ProcessBuilder b = new ProcessBuilder("/data/data/io.soft.videovoicechanger/ffmpeg",
                    "-ss", startTime, "-t", duration, "-i", path, "-c", "copy",
                    "-strict", "experimental", outputPath);

            b.redirectErrorStream(true);
            Process p = b.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            Log.v("", "***Starting FFMPEG***");
            String line = "";
            while ((line = reader.readLine()) != null) {
                Log.e("jj_audio", line);
            }
            reader.close();
            p.waitFor();
            Log.d("Stop", "After While");
        } catch (IOException | InterruptedException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }
    }


    /**
     * Parents come first, because mkdir creates a single level. The Trim and Audio folders would
     * fail if the app folder were missing.
     */
    public static void createFolders(Context context) {
        if (!new File(getAppFolder(context)).exists()) {
            new File(getAppFolder(context)).mkdir();
        }
        if (!new File(getAppFolder(context), "Trim").exists()) {
            new File(getAppFolder(context), "Trim").mkdir();
        }
        if (!new File(getAppFolder(context), "Audio").exists()) {
            new File(getAppFolder(context), "Audio").mkdir();
        }
    }

    /**
     * Copies the first video stream of the first input and encodes the first audio stream of the
     * second input to AAC. "-shortest" ends at the shorter one, so a 10 s video with 8 s of audio
     * gives an 8 s file.
     */
    public static void mergeAudioVideo(String video, String audio, String output) {

        try {

            ProcessBuilder b = new ProcessBuilder("/data/data/io.soft.videovoicechanger/ffmpeg",
                    "-i", video, "-i", audio, "-c:v", "copy", "-c:a",
                    "aac", "-strict", "-2", "-map", "0:v:0", "-map", "1:a:0", "-shortest", output);

            b.redirectErrorStream(true);
            Process p = b.start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            Log.v("", "***Starting FFMPEG***");
            String line = "";
            while ((line = reader.readLine()) != null) {
                Log.d("jj_Voicechange", line);
            }
            reader.close();
            p.waitFor();
            Log.d("Stop", "After While");
        } catch (IOException | InterruptedException e) {
            Log.v("", "Catch memory");
            e.printStackTrace();
        }

    }

    /**
     * Copies the asset only if the file is missing, so an existing binary is never replaced; a copy
     * that fails is removed, so the next call copies again. chmod 755 runs on every call, and
     * waitFor keeps it finished before this method returns.
     */
    public static void installFfmpeg(Context activity) {
        if(!new File("/data/data/io.soft.videovoicechanger/ffmpeg").exists()) {
            try (InputStream asset = activity.getAssets().open(ffmpegAssetNames[0])) {
                // FileMover writes the asset to the target path. The try-with-resources closes the
                // asset stream, which FileMover never closes.
                new FileMover(asset, "/data/data/io.soft.videovoicechanger/" + ffmpegAssetNames[0]).copy();
            } catch (IOException e) {
                e.printStackTrace();
                new File("/data/data/io.soft.videovoicechanger/ffmpeg").delete();
            }
        }

        try {
            Process process = new ProcessBuilder("/system/bin/chmod", "755", "/data/data/io.soft.videovoicechanger/ffmpeg").start();
            try {
                process.waitFor();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The process has already exited after waitFor; destroy releases it.
            process.destroy();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
