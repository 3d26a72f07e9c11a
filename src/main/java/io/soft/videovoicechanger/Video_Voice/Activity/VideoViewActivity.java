/*
 * Plays a trimmed video muted while its extracted audio plays through an effect player, then
 * renders the chosen voice effect and merges it back into the video. onCreate reads the video and
 * audio paths and wires the controls. setupEffectList loads effects from the effects.dat asset in
 * the background when none are stored yet, then initialises BASS and creates the preview player.
 * Effect taps and the seek bar keep the video and the effect audio at the same position, and a
 * self-reposting runnable moves the bar. Saving runs shareEffect, then saveEffect, then
 * MixVideoTask, which writes an MP4 and opens the share screen.
 */
package io.soft.videovoicechanger.Video_Voice.Activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.un4seen.bass.BASS;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Splash_Exit.activity.ShareActivity1;
import io.soft.videovoicechanger.Video_Voice.util.FfmpegUtils;
import io.soft.videovoicechanger.Video_Voice.videotrimmer.K4LVideoTrimmer;
import io.soft.videovoicechanger.Video_Voice.videotrimmer.utils.TimeUtils;
import io.soft.videovoicechanger.Voice_Changer.BaseActivity;
import io.soft.videovoicechanger.Voice_Changer.adapter.EffectAdapter;
import io.soft.videovoicechanger.Voice_Changer.data.EffectManager;
import io.soft.videovoicechanger.Voice_Changer.data.EffectParser;
import io.soft.videovoicechanger.Voice_Changer.model.VoiceEffect;
import io.soft.videovoicechanger.Voice_Changer.player.EffectPlayer;
import io.soft.videovoicechanger.Voice_Changer.player.OnPlayerCompleteListener;
import io.soft.videovoicechanger.Voice_Changer.sound.SoundManager;
import io.soft.videovoicechanger.Voice_Changer.task.BackgroundTask;
import io.soft.videovoicechanger.Voice_Changer.task.TaskCallback;
import io.soft.videovoicechanger.Voice_Changer.task.TaskListener;
import io.soft.videovoicechanger.Voice_Changer.util.ActivityUtils;
import io.soft.videovoicechanger.Voice_Changer.util.AssetUtils;
import io.soft.videovoicechanger.Voice_Changer.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class VideoViewActivity extends BaseActivity implements EffectAdapter.OnEffectListener {
    /**
     * Static, so this one play/pause icon is reached from every listener and shared by every
     * instance; initViews assigns it.
     */
    public static ImageView playPauseView;
    /**
     * Path from the "audioOutputPath" extra; the preview player plays it, and saveEffect writes
     * the rendered file into the same directory.
     */
    private String audioOutputPath;
    /**
     * Set before BASS_Init and cleared again if that fails, so a later initBass call retries only
     * after a failed init.
     */
    private boolean bassInitialized;
    private TextView currentTimeText;
    // Keeps the seek bar in step with the video position.
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            VideoViewActivity.this.seekBar.setProgress(VideoViewActivity.this.videoView.getCurrentPosition());
            VideoViewActivity.this.seekBar.setMax(VideoViewActivity.this.videoView.getDuration());
            // Reposts itself after 1 ms, so it keeps running until onPause removes it.
            // The max is set again on every tick, so the bar follows the duration in milliseconds,
            // the same unit seekTo takes.
            VideoViewActivity.this.handler.postDelayed(this, 1);
        }
    };
    private ListView effectList;
    private ArrayList<VoiceEffect> effects;
    private EffectAdapter effectAdapter;
    private EffectPlayer effectPlayer;
    private TextView endTimeText;
    /**
     * Becomes true on the first effect tap and gates the save button.
     */
    private boolean effectSelected = false;
    private InterstitialAd interstitialAd;
    /**
     * Rendered effect audio; saveEffect sets it before its background save, and MixVideoTask reads
     * it as the track to merge.
     */
    private File outputFile;
    private ImageView playVideoButton;
    private ProgressDialog progressDialog;
    private TextView saveButton;
    private SeekBar seekBar;
    /**
     * Last effect tapped in the list; the save button renders this one.
     */
    private VoiceEffect selectedEffect;
    private Handler handler;
    /**
     * Merged output: the app folder under external storage plus "Mix_", the current time in ms and
     * ".mp4".
     */
    private String mixedOutputPath;
    private String trimVideoPath;
    private VideoView videoView;

    /**
     * Builds mm:ss from whole minutes and the seconds left over: 125000 ms is 2 minutes and 125 -
     * 120 = 5 seconds, giving "02:05". Minutes are not capped at 60, so 3725000 ms gives "62:05".
     */
    @SuppressLint({"NewApi"})
    public static String formatTime(long millis, boolean shortFormat) {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Builds the Facebook interstitial with the placement id from the fb_inter string; the
     * listener only logs, so no other step waits on a load result.
     */
    private void createInterstitialAd(Context context) {
        this.interstitialAd = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        this.interstitialAd.setAdListener(new InterstitialAdListener() {
            public void onAdLoaded(Ad ad) {
                Log.e("fb_Error_msg", "Loading: ");
            }

            public void onError(Ad ad, AdError error) {
                Log.e("fb_Error_msg", "onError: " + error.getErrorMessage());
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
                Log.e("fb_Error_msg", "Impression: ");
            }

            public void onInterstitialDisplayed(Ad ad) {
                Log.e("fb_Error_msg", "Display");
            }

            public void onInterstitialDismissed(Ad ad) {
            }
        });
    }

    /**
     * Parses effects.dat off the main thread behind the progress dialog and stores a non-empty
     * result in effectStore. Afterwards a missing or empty list sends the user to the trim screen;
     * otherwise the callback runs, and setupEffectList uses it to call itself again.
     */
    private void loadEffects(final TaskCallback callback) {
        new BackgroundTask(new TaskListener() {
            public ArrayList<VoiceEffect> loadedEffects;

            public void onPreExecute() {
                VideoViewActivity.this.showProgressDialog();
            }

            public void onDoInBackground() {
                this.loadedEffects = EffectParser.parseEffects(AssetUtils.readAsset(VideoViewActivity.this, "effects.dat"));
                Log.e(BaseActivity.TAG, "onDoInBackground: " + this.loadedEffects.size());
                if (this.loadedEffects != null && this.loadedEffects.size() > 0) {
                    VideoViewActivity.this.effectStore.setEffects(this.loadedEffects);
                }
            }

            public void onPostExecute() {
                VideoViewActivity.this.dismissProgressDialog();
                if (this.loadedEffects == null || this.loadedEffects.size() == 0) {
                    VideoViewActivity.this.openTrimScreen();
                } else if (callback != null) {
                    callback.onDone();
                }
            }
        }).execute();
    }

    /**
     * Renders the effect onto the source audio as a file in the same directory, using a separate
     * EffectPlayer so the preview player keeps its state. outputFile is set here first because
     * MixVideoTask, started after the callback, reads it.
     */
    private void saveEffect(String fileName, final VoiceEffect effect, final TaskCallback callback) {
        final File file = new File(new File(this.audioOutputPath).getParentFile(), fileName);
        VideoViewActivity.this.outputFile = file;
        final EffectPlayer savePlayer = new EffectPlayer(this.audioOutputPath);
        new BackgroundTask(new TaskListener() {
            public void onPreExecute() {
                VideoViewActivity.this.showProgressDialog();
            }

            public void onDoInBackground() {
                // If the player is not ready nothing is written, yet onPostExecute still starts
                // the merge.
                if (savePlayer != null && savePlayer.isReady()) {
                    // Same seven parameters as onEffectItemClick applies, so the saved file
                    // matches the preview.
                    savePlayer.setPitch(effect.getPitch());
                    savePlayer.setRate(effect.getRate());
                    savePlayer.setReverb(effect.getReverb());
                    savePlayer.setEcho(effect.getEcho());
                    savePlayer.setFlanger(effect.getFlanger());
                    savePlayer.setFilter(effect.getFilter());
                    savePlayer.setAmplify(effect.getAmplify());
                    savePlayer.setOutputPath(file.getAbsolutePath());
                    savePlayer.save();
                }
            }

            public void onPostExecute() {
                VideoViewActivity.this.dismissProgressDialog();
                if (callback != null) {
                    callback.onDone();
                }
                new MixVideoTask().execute();
            }
        }).execute();
    }

    /**
     * Binds the controls: both play buttons register the muting prepared listener again before
     * toggling, the seek bar moves video and effect audio together, and save needs an effect to
     * have been tapped.
     */
    private void initViews() {
        VideoViewActivity.playPauseView = findViewById(R.id.pause);
        this.currentTimeText = findViewById(R.id.time_current);
        this.endTimeText = findViewById(R.id.end_time);
        this.seekBar = findViewById(R.id.mediacontroller_progress);
        VideoViewActivity.playPauseView.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // Registering again keeps the video muted if the view prepares afresh.
                VideoViewActivity.this.videoView.setOnPreparedListener(new OnPreparedListener() {
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.setVolume(0.0f, 0.0f);
                    }
                });
                VideoViewActivity.this.performVideoViewClick();
            }
        });
        // Starts the updater loop that moves the bar with the video.
        startProgressUpdates();
        this.seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updater ticks also land here, so only user drags seek the players, while every
                // change refreshes the time label.
                if (fromUser) {
                    Log.i("jj", "onProgressChanged: " + progress);
                    VideoViewActivity.this.videoView.seekTo(progress);
                    if (VideoViewActivity.this.effectPlayer != null) {
                        VideoViewActivity.this.effectPlayer.seekTo(progress);
                    }
                }
                VideoViewActivity.this.currentTimeText.setText(VideoViewActivity.formatTime(progress, true));
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the updater during the drag so it doesn't pull the thumb back to the video
                // position.
                VideoViewActivity.this.handler.removeCallbacks(VideoViewActivity.this.progressUpdater);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                VideoViewActivity.this.handler.removeCallbacks(VideoViewActivity.this.progressUpdater);
                // Seeks the video to the released position, then restarts the updater; the effect
                // audio was already moved in onProgressChanged.
                VideoViewActivity.this.videoView.seekTo(VideoViewActivity.this.seekBar.getProgress());
                VideoViewActivity.this.startProgressUpdates();
            }
        });
        // The end time comes from the duration the trimmer stored statically, not from this
        // VideoView.
        this.endTimeText.setText(TimeUtils.formatDuration(K4LVideoTrimmer.videoDuration));
        this.playVideoButton = findViewById(R.id.play_vid);
        this.playVideoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                VideoViewActivity.this.videoView.setOnPreparedListener(new OnPreparedListener() {
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.setVolume(0.0f, 0.0f);
                    }
                });
                VideoViewActivity.this.performVideoViewClick();
                // The overlay play button hides once used; a tap on the video shows it again for
                // three seconds.
                VideoViewActivity.this.playVideoButton.setVisibility(View.GONE);
            }
        });
        this.saveButton = findViewById(R.id.ivSave);
        this.saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // effectSelected is only set by onEffectItemClick, so this asks the user to play
                // an effect before saving.
                if (!VideoViewActivity.this.effectSelected) {
                    Toast.makeText(VideoViewActivity.this, "Play Video Effect...", Toast.LENGTH_SHORT).show();
                } else {
                    VideoViewActivity.this.effectSelected = true;
                    VideoViewActivity.this.shareEffect(VideoViewActivity.this.selectedEffect);
                }
            }
        });
    }

    /**
     * Toggles video and effect audio together. effectPlayer is only created when the audio file
     * exists; without it the video toggles alone. Before starting, the audio seeks to the seek bar
     * position so both resume from the same point.
     */
    private void performVideoViewClick() {
        Log.i("error", "performVideoViewClick: "+seekBar.getProgress());
        if (VideoViewActivity.this.videoView.isPlaying()) {
            VideoViewActivity.this.videoView.pause();
            if (VideoViewActivity.this.effectPlayer != null) {
                VideoViewActivity.this.effectPlayer.pause();
            }
            VideoViewActivity.playPauseView.setImageResource(R.drawable.play);
            return;
        }
        if (VideoViewActivity.this.effectPlayer != null) {
            VideoViewActivity.this.effectPlayer.seekTo(VideoViewActivity.this.seekBar.getProgress());
        }
        VideoViewActivity.this.videoView.start();
        if (VideoViewActivity.this.effectPlayer != null) {
            VideoViewActivity.this.effectPlayer.play();
        }
        VideoViewActivity.playPauseView.setImageResource(R.drawable.pause);
    }

    /**
     * Posts the first tick; progressUpdater then reposts itself.
     */
    private void startProgressUpdates() {
        this.handler.postDelayed(this.progressUpdater, 1);
    }

    /**
     * The "trimvideo" extra replaces the path onCreate took from Video_TrimActivity.videoPath;
     * getStringExtra gives null for a missing extra.
     */
    private void readIntentData() {
        this.trimVideoPath = getIntent().getStringExtra("trimvideo");
        this.audioOutputPath = getIntent().getStringExtra("audioOutputPath");
        Log.i("jj", "getIntentData: " + trimVideoPath + " audio: " + audioOutputPath);
    }

    /**
     * Returns to Video_TrimActivity with slide animations; used when there is no audio path or
     * when no effects load.
     */
    private void openTrimScreen() {
        ActivityUtils.startActivityWithAnimation(this, R.anim.slide_in_from_left, R.anim.slide_out_to_right, true, new Intent(this, Video_TrimActivity.class));
    }

    /**
     * Clears every effect's playing flag through EffectManager, refreshes the list and pauses
     * audio that is still playing, so the save starts from a stopped preview.
     */
    private void resetEffectPlayback() {
        EffectManager.getInstance().resetEffects();
        if (VideoViewActivity.this.effectAdapter != null) {
            VideoViewActivity.this.effectAdapter.notifyDataSetChanged();
        }
        if (VideoViewActivity.this.effectPlayer != null && VideoViewActivity.this.effectPlayer.isPlaying()) {
            VideoViewActivity.this.effectPlayer.pause();
        }
    }

    /**
     * An empty effect list triggers loadEffects, whose callback calls this method again once
     * effects are stored. A failed load goes to the trim screen instead of calling back, so this
     * doesn't loop. With effects present it builds the adapter, then initialises BASS before
     * setupAudioPlayer creates the player.
     */
    private void setupEffectList() {
        this.effects = EffectManager.getInstance().getEffects();
        if (this.effects == null || this.effects.size() <= 0) {
            loadEffects(new TaskCallback() {
                public void onDone() {
                    VideoViewActivity.this.setupEffectList();
                }
            });
            return;
        }
        VideoViewActivity.this.effectAdapter = new EffectAdapter(VideoViewActivity.this, VideoViewActivity.this.effects, VideoViewActivity.this.effectItemStyle);
        VideoViewActivity.this.effectAdapter.setOnEffectListener(VideoViewActivity.this);
        VideoViewActivity.this.effectList.setAdapter(VideoViewActivity.this.effectAdapter);
        initBass();
        setupAudioPlayer();
    }

    /**
     * Creates and prepares the preview player only for a non-empty audio path; when playback
     * completes, the playing flags are cleared and the list redrawn so no effect shows as active.
     */
    private void setupAudioPlayer() {
        if (!StringUtils.isEmpty(this.audioOutputPath)) {
            this.effectPlayer = new EffectPlayer(this.audioOutputPath);
            this.effectPlayer.prepare();
            this.effectPlayer.setOnCompleteListener(new OnPlayerCompleteListener() {
                public void onComplete() {
                    EffectManager.getInstance().resetEffects();
                    VideoViewActivity.this.effectAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Loads only when no ad is loaded yet; showInterstitialAd displays it after the merge.
     */
    private void loadInterstitialAd() {
        if (this.interstitialAd != null && !this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.loadAd();
        }
    }

    /**
     * Starts a save: it stops the preview, plays the click sound and names the file from whole
     * seconds, so 1234567 ms gives "1234tempshare.wav". Without an effect player nothing is saved
     * or merged.
     */
    public void shareEffect(final VoiceEffect effect) {
        if (VideoViewActivity.this.effectPlayer != null) {
            resetEffectPlayback();
        }
        SoundManager.getInstance().playSound(VideoViewActivity.this, R.raw.click);
        final String fileName = String.valueOf(System.currentTimeMillis() / 1000) + "tempshare" + ".wav";
        if (VideoViewActivity.this.effectPlayer != null) {
            saveEffect(fileName, effect, new TaskCallback() {
                public void onDone() {
                    // Rebuilds the same path as saveEffect to check that the file exists before
                    // showing the toast.
                    File file = new File(new File(VideoViewActivity.this.audioOutputPath).getParentFile(), fileName);
                    if (file.exists() && file.isFile()) {
                        VideoViewActivity.this.showToast(String.format(VideoViewActivity.this.getString(R.string.info_save_voice), file.getAbsolutePath()));
                    }
                }
            });
        }
    }

    @Override
    public void onEffectItemClick(VoiceEffect effect, int position) {
        this.effectSelected = true;
        if (effect.isPlaying()) {
            effect.setPlaying(false);
            if (VideoViewActivity.this.effectPlayer != null) {
                VideoViewActivity.this.effectPlayer.pause();
                this.videoView.pause();
                playPauseView.setImageResource(R.drawable.play);
            }
        } else {
            // Keeps at most one effect marked as playing.
            EffectManager.getInstance().resetEffects();
            effect.setPlaying(true);
            this.videoView.start();
            playPauseView.setImageResource(R.drawable.pause);
            if (effectPlayer != null) {
                effectPlayer.setPitch(effect.getPitch());
                effectPlayer.setRate(effect.getRate());
                effectPlayer.setReverb(effect.getReverb());
                effectPlayer.setEcho(effect.getEcho());
                effectPlayer.setAmplify(effect.getAmplify());
                effectPlayer.setFlanger(effect.getFlanger());
                effectPlayer.setFilter(effect.getFilter());
                effectPlayer.seekTo(this.seekBar.getProgress());
                this.videoView.setOnPreparedListener(new OnPreparedListener() {
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.setVolume(0.0f, 0.0f);
                    }
                });
                effectPlayer.play();
            }
        }
        // Redraws the list with the new playing flags; the effect is then kept for the save
        // button.
        this.effectAdapter.notifyDataSetChanged();
        effectPlayer.seekTo(seekBar.getProgress());
        this.selectedEffect = effect;
        Log.i("jj", "onPlayEffect: "+ effectPlayer.getCurrentPosition());
    }

    /**
     * Opens the default output device (-1) at 44100 Hz with no flags, then loads the BASS add-on
     * libraries from the app's native library directory. A plugin exception is printed and the
     * rest are skipped.
     */
    public void initBass() {
        if (!this.bassInitialized) {
            this.bassInitialized = true;
            if (BASS.BASS_Init(-1, 44100, 0)) {
                String libraryDir = getApplicationInfo().nativeLibraryDir;
                try {
                    BASS.BASS_PluginLoad(libraryDir + "/libbass_fx.so", 0);
                    BASS.BASS_PluginLoad(libraryDir + "/libbassenc.so", 0);
                    BASS.BASS_PluginLoad(libraryDir + "/libbassmix.so", 0);
                    BASS.BASS_PluginLoad(libraryDir + "/libbasswv.so", 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                new Exception(TAG + " Can't initialize device").printStackTrace();
                this.bassInitialized = false;
            }
        }
    }

    /**
     * Shows the ad only if it has loaded; otherwise the call does nothing.
     */
    public void showInterstitialAd() {
        if (this.interstitialAd != null && this.interstitialAd.isAdLoaded()) {
            this.interstitialAd.show();
        }
    }

    /**
     * The handler is created before initViews starts the updater, and the video path is read
     * before setVideoURI. An empty audio path sends the user to the trim screen. If the audio file
     * is missing, no effect list or player is set up, so the video plays alone.
     */
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_view);
        createInterstitialAd(this);
        loadInterstitialAd();
        this.handler = new Handler();
        // Static path from the trim screen; readIntentData then replaces it with the intent extra.
        this.trimVideoPath = Video_TrimActivity.videoPath;
        readIntentData();
        this.effectList = findViewById(R.id.listv);
        this.videoView = findViewById(R.id.videoview);
        this.videoView.setVideoURI(Uri.parse(trimVideoPath));

        // At the end both go back to the start, the effect audio paused, so a replay keeps them in
        // step.
        this.videoView.setOnCompletionListener(new OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                VideoViewActivity.playPauseView.setImageResource(R.drawable.play);
                VideoViewActivity.this.videoView.seekTo(0);
                if (VideoViewActivity.this.effectPlayer != null) {
                    VideoViewActivity.this.effectPlayer.pause();
                    VideoViewActivity.this.effectPlayer.seekTo(0);
                }
            }
        });

        // The video stays muted; its sound comes from the effect player.
        this.videoView.setOnPreparedListener(new OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.setVolume(0.0f, 0.0f);
            }
        });
        // A tap shows the play overlay and hides it again after 3000 ms.
        this.videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideoButton.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playVideoButton.setVisibility(View.GONE);
                    }
                }, 3000);
            }
        });
        this.videoView.seekTo(0);
        initViews();
        if (StringUtils.isEmpty(this.audioOutputPath)) {
            openTrimScreen();
            return;
        }
        File file = new File(this.audioOutputPath);
        if (file.exists() && file.isFile()) {
            setupEffectList();
        }
    }

    /**
     * Pauses both players and stops the updater loop while the screen is hidden.
     */
    protected void onPause() {
        super.onPause();
        if (this.effectPlayer != null) {
            this.effectPlayer.pause();
        }
        this.videoView.pause();
        this.handler.removeCallbacks(this.progressUpdater);
    }

    /**
     * Playback is also paused on resume, so returning to this screen always starts paused until
     * the user taps play. The seek bar updates, stopped in onPause, start again.
     */
    protected void onResume() {
        super.onResume();
        if (this.effectPlayer != null) {
            this.effectPlayer.pause();
        }
        this.videoView.pause();
        // Removed first, so only one updater loop ever runs.
        this.handler.removeCallbacks(this.progressUpdater);
        startProgressUpdates();
    }

    /**
     * Merges the trimmed video with the rendered audio off the main thread. doInBackground and
     * onPostExecute hand off to the two named methods, and a non-cancellable spinner covers the
     * work.
     */
    class MixVideoTask extends AsyncTask<String, String, String> {
        protected String mixAudioInBackground(String... params) {
            // Creates the app folder under external storage if it is missing, then builds a
            // Mix_<ms>.mp4 name inside it.
            VideoViewActivity.this.mixedOutputPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + VideoViewActivity.this.getResources().getString(R.string.folder_name);
            File file = new File(VideoViewActivity.this.mixedOutputPath);
            if (!file.exists()) {
                file.mkdirs();
            }
            VideoViewActivity.this.mixedOutputPath = file.getAbsolutePath() + "/Mix_" + System.currentTimeMillis() + ".mp4";
            Log.i("jj", "doInBackground: " + VideoViewActivity.this.mixedOutputPath);
            // Reads outputFile, which saveEffect sets before it starts this task.
            FfmpegUtils.mergeAudioVideo(trimVideoPath, VideoViewActivity.this.outputFile.getAbsolutePath(), VideoViewActivity.this.mixedOutputPath);
            return null;
        }

        /**
         * Passes the merged path to the share screen through FfmpegUtils.tempPath and opens
         * ShareActivity1 with isMP3 set to 0. It then closes this screen and shows the
         * interstitial if one has loaded.
         */
        protected void finishMixing(String result) {
            super.onPostExecute(result);
            if (VideoViewActivity.this.progressDialog != null) {
                try {
                    VideoViewActivity.this.progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    VideoViewActivity.this.progressDialog.dismiss();
                }
            }
            FfmpegUtils.tempPath = VideoViewActivity.this.mixedOutputPath;
            Intent intent = new Intent(getApplicationContext(), ShareActivity1.class);
            intent.putExtra("isMP3", 0);
            startActivityForResult(intent, 101);
            finish();
            VideoViewActivity.this.showInterstitialAd();
        }

        protected String doInBackground(String... params) {
            return mixAudioInBackground(params);
        }

        protected void onPostExecute(String result) {
            finishMixing(result);
        }

        /**
         * Builds the spinner here, on the main thread, before the merge starts; finishMixing
         * dismisses it.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            VideoViewActivity.this.progressDialog = new ProgressDialog(VideoViewActivity.this);
            VideoViewActivity.this.progressDialog.setMessage(VideoViewActivity.this.getResources().getString(R.string.pd_adding_mp3));
            VideoViewActivity.this.progressDialog.setIndeterminate(true);
            VideoViewActivity.this.progressDialog.setCancelable(false);
            VideoViewActivity.this.progressDialog.getWindow().setGravity(Gravity.CENTER);
            VideoViewActivity.this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            VideoViewActivity.this.progressDialog.show();
        }
    }
}
