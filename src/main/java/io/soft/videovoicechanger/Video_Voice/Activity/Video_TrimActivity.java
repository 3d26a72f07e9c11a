/*
 * Trims the video named by the "path" extra and extracts the audio of the trimmed clip. It then
 * opens VideoViewActivity with both output files. The K4LVideoTrimmer view shows the video, and
 * tapping Done starts TrimTask. TrimTask reads the trim window on the UI thread, passes it through
 * FfmpegUtils' static startTime and duration, and runs ffmpeg in the background. When it ends, it
 * starts AudioExtractTask, which reads trimmedVideoPath, so the two tasks must run in that order.
 * The activity fields (paths, timestamp, progressDialog) carry state between the tasks. An
 * interstitial ad is requested on create and shown after the screen finishes.
 */
package io.soft.videovoicechanger.Video_Voice.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Video_Voice.util.FfmpegUtils;
import io.soft.videovoicechanger.Video_Voice.videotrimmer.K4LVideoTrimmer;
import io.soft.videovoicechanger.Video_Voice.videotrimmer.interfaces.OnK4LVideoListener;
import io.soft.videovoicechanger.Video_Voice.videotrimmer.interfaces.OnTrimVideoListener;

public class Video_TrimActivity extends AppCompatActivity implements View.OnClickListener, OnK4LVideoListener, OnTrimVideoListener {

    private K4LVideoTrimmer videoTrimmer;
    /**
     * Public and static, set in onCreate from the "path" extra and read on TrimTask's background
     * thread as ffmpeg's input.
     */
    public static String videoPath;
    private ImageView doneIcon;
    private ProgressDialog progressDialog;
    /**
     * System time in milliseconds taken when each task starts. Both tasks overwrite it, so the
     * trim file and the audio file get separate names.
     */
    private String timestamp;
    /**
     * Assigned in TrimTask.onPreExecute, then read by AudioExtractTask as its input and passed on
     * to VideoViewActivity.
     */
    private String trimmedVideoPath;
    /**
     * Stays null until AudioExtractTask.onPreExecute assigns it, so TrimTask hands null to
     * trimMedia, whose command does not use that argument.
     */
    private String audioOutputPath;

    private InterstitialAd interstitialAd;

    /**
     * Creates a new ad object on each call. The listener's onAdClosed() override calls
     * loadInterstitialAd, so another request is issued every time that callback fires.
     */
    private void initInterstitialAd(Context ctx) {
        interstitialAd = new InterstitialAd(ctx);
        interstitialAd.setAdUnitId(ctx.getResources().getString(R.string.admob_inter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                loadInterstitialAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * Does nothing until initInterstitialAd has assigned the field.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Does nothing if initInterstitialAd has not run; the inner check decides whether show() is
     * called.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    @Override
    public void getResult(final Uri uri) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // setDataAndType sets the URI together with the MIME type; the constructor gives no type.
        intent.setDataAndType(uri, "video/*");
        startActivity(intent);
        finish();

    }

    @Override
    public void cancelAction() {
    }

    @Override
    public void onError(String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    @Override
    public void onVideoPrepared(MediaPlayer player) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video__trim);

        // The ad must be created before it is loaded, because loadInterstitialAd does nothing
        // while the field is null.
        initInterstitialAd(this);
        loadInterstitialAd();


        Intent intent = getIntent();
        // SelectVideoFileActivity.openTrimmer passes the path under this key.
        videoPath = intent.getStringExtra("path");

        doneIcon = findViewById(R.id.icDone);
        doneIcon.setOnClickListener(this);
        findViewById(R.id.icBack).setOnClickListener(this);

        videoTrimmer = findViewById(R.id.timeLine);

        // Listeners and the URI are set only when the layout contains the timeLine view.
        if (videoTrimmer != null) {

            videoTrimmer.setVideoURI(Uri.parse(videoPath));
            videoTrimmer.setOnK4LVideoListener(this);
            videoTrimmer.setOnTrimVideoListener(this);
            videoTrimmer.setVideoInformationVisibility(true);
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.icBack:
                onBackPressed();
                break;

            case R.id.icDone:
                // Starts the two-stage pipeline; TrimTask starts AudioExtractTask when it
                // finishes.
                new TrimTask().execute();
                break;

        }

    }

    @Override
    public void onTrimStarted() {
    }

    /**
     * onPreExecute runs on the UI thread, so the trimmer's positions are read there before the
     * background stage begins.
     */
    class TrimTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(Video_TrimActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.pd_trimming_video));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            timestamp = String.valueOf(System.currentTimeMillis());
            // trimMedia reads these statics as ffmpeg's -ss and -t, so they must be set before
            // doInBackground runs. The values go to ffmpeg as text, unchanged.
            FfmpegUtils.startTime = String.valueOf(videoTrimmer.getLeftPos());
            FfmpegUtils.duration = String.valueOf(videoTrimmer.getDiffrence());

            // The file goes in the Trim subfolder, which must already exist; createFolders makes
            // it.
            trimmedVideoPath = FfmpegUtils.getAppFolder(Video_TrimActivity.this) + "/Trim/Trim_" + timestamp + ".mp4";

        }

        /**
         * trimMedia blocks until ffmpeg exits, so onPostExecute runs only after the trimmed file
         * is written.
         */
        @Override
        protected Object doInBackground(Object[] objects) {

            // The audio is extracted afterwards by AudioExtractTask.
            FfmpegUtils.trimMedia(videoPath, trimmedVideoPath, audioOutputPath);

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The trim dialog is closed here, before AudioExtractTask opens its own dialog in the
            // same field.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // extract the audio track from the trimmed video
            new AudioExtractTask().execute();
        }
    }

    /**
     * Runs second. It converts the file at trimmedVideoPath, which TrimTask has already written.
     */
    class AudioExtractTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(Video_TrimActivity.this);
            progressDialog.setMessage(getResources().getString(R.string.pd_trimming_video));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.show();

            timestamp = String.valueOf(System.currentTimeMillis());

            // The .mp3 name is only a label; the output format comes from convertVideoToAudio's
            // "-f mp2".
            audioOutputPath = FfmpegUtils.getAppFolder(Video_TrimActivity.this) + "/Audio/MP3_" + timestamp + ".mp3";

        }

        @Override
        protected Object doInBackground(Object[] objects) {

            // Blocks until ffmpeg exits. Errors are logged inside the call, not thrown, so
            // onPostExecute always runs.
            FfmpegUtils.convertVideoToAudio(trimmedVideoPath, audioOutputPath);

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            if (progressDialog != null)
                progressDialog.dismiss();

            // VideoViewActivity gets both files, under the keys "trimvideo" and "audioOutputPath".
            startActivity(new Intent(getApplicationContext(), VideoViewActivity.class)
                    .putExtra("trimvideo", trimmedVideoPath)
                    .putExtra("audioOutputPath", audioOutputPath));
            // Lets the picker that opened this screen close too.
            setResult(RESULT_OK);
            finish();
            // Shows the ad only if one has loaded; otherwise the call has no effect.
            showInterstitialAd();
        }
    }
}
