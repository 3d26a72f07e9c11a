/*
 * Lays out a video view, two seek bars and a time label, and keeps a start-to-end range in
 * milliseconds. setVideoURI gives the uri to the VideoView and prepares a separate MediaPlayer
 * only to learn the duration. When that player is ready, both bars get the duration as their
 * maximum, the range becomes the whole video, the listener is told, and the player is released.
 * Every bar change keeps the start at or below the end, recomputes the static videoDuration and
 * the label, and seeks the view when the user dragged. Callers read the range in seconds through
 * getLeftPos and getDiffrence.
 */
package io.soft.videovoicechanger.Video_Voice.videotrimmer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Video_Voice.videotrimmer.interfaces.OnK4LVideoListener;
import io.soft.videovoicechanger.Video_Voice.videotrimmer.interfaces.OnTrimVideoListener;
import io.soft.videovoicechanger.Video_Voice.videotrimmer.utils.TimeUtils;

/**
 * Shows a video and lets the user choose the part to keep: one seek bar sets the start and one
 * the end, both in milliseconds over the whole video.
 */
public class K4LVideoTrimmer extends LinearLayout {

    /**
     * Length of the chosen range in milliseconds; VideoViewActivity shows it as the clip's end.
     */
    public static int videoDuration;

    private VideoView videoView;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView timeInfoText;
    private OnK4LVideoListener videoListener;
    private OnTrimVideoListener trimListener;

    public K4LVideoTrimmer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_time_line, this, true);
        videoView = findViewById(R.id.video_loader);
        startBar = findViewById(R.id.startBar);
        endBar = findViewById(R.id.endBar);
        timeInfoText = findViewById(R.id.textTimeSelection);

        // One listener serves both bars and tells them apart by reference.
        SeekBar.OnSeekBarChangeListener rangeListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start never passes the end, nor the end the start.
                if (seekBar == startBar && progress > endBar.getProgress()) {
                    // The clamp calls this listener again with the new value, which passes the
                    // check and updates the range; dragging the start to 9000 ms with the end at
                    // 7000 ms leaves the start at 7000 ms.
                    startBar.setProgress(endBar.getProgress());
                    return;
                }
                if (seekBar == endBar && progress < startBar.getProgress()) {
                    endBar.setProgress(startBar.getProgress());
                    return;
                }
                updateRange();
                if (fromUser) {
                    // Only user drags move the playback; clamps and the setup in onVideoPrepared
                    // come with fromUser false. The progress is already in milliseconds, the unit
                    // seekTo takes.
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(rangeListener);
        endBar.setOnSeekBarChangeListener(rangeListener);

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the video toggles between play and pause.
                if (videoView.isPlaying()) {
                    videoView.pause();
                } else {
                    videoView.start();
                }
            }
        });
    }

    /**
     * The VideoView shows the video; a player of its own measures it and tells whether it can be
     * played at all.
     */
    public void setVideoURI(final Uri videoURI) {
        videoView.setVideoURI(videoURI);
        MediaPlayer player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared(mp);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The failed player is released here, because onVideoPrepared never runs for it.
                mp.release();
                showError();
                return true;
            }
        });
        try {
            player.setDataSource(getContext(), videoURI);
            // prepareAsync returns at once, and the bars keep their earlier maximum until
            // onPrepared runs.
            player.prepareAsync();
        } catch (Exception e) {
            player.release();
            // Posted, because the listeners are set after this call.
            post(new Runnable() {
                @Override
                public void run() {
                    showError();
                }
            });
        }
    }

    private void onVideoPrepared(MediaPlayer mp) {
        // getDuration is in milliseconds, so a 12.5 s video gives both bars a maximum of 12500.
        int duration = mp.getDuration();
        startBar.setMax(duration);
        endBar.setMax(duration);
        // The range starts as the whole video, from 0 to the duration.
        startBar.setProgress(0);
        endBar.setProgress(duration);
        updateRange();
        if (videoListener != null) {
            videoListener.onVideoPrepared(mp);
        }
        // Only the VideoView plays the video from here on.
        mp.release();
    }

    private void showError() {
        String message = "Can't play this video";
        timeInfoText.setText(message);
        // Without a trim listener, the error only shows in the label.
        if (trimListener != null) {
            trimListener.onError(message);
        }
    }

    private void updateRange() {
        // Static, so the trimmer updated last sets it for every reader; a start of 2000 and an end
        // of 7500 give 5500.
        videoDuration = endBar.getProgress() - startBar.getProgress();
        timeInfoText.setText(TimeUtils.formatDuration(startBar.getProgress()) + " - "
                + TimeUtils.formatDuration(endBar.getProgress()) + " ("
                + TimeUtils.formatDuration(videoDuration) + ")");
    }

    public void setOnK4LVideoListener(OnK4LVideoListener onK4LVideoListener) {
        videoListener = onK4LVideoListener;
    }

    public void setOnTrimVideoListener(OnTrimVideoListener onTrimVideoListener) {
        trimListener = onTrimVideoListener;
    }

    public void setVideoInformationVisibility(boolean visible) {
        timeInfoText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Start of the range in seconds.
     */
    public float getLeftPos() {
        // A start of 2500 ms gives 2.5.
        return startBar.getProgress() / 1000f;
    }

    /**
     * Length of the range in seconds.
     */
    public float getDiffrence() {
        // Same range as videoDuration, but in seconds: 2000 to 7500 ms gives 5.5.
        return (endBar.getProgress() - startBar.getProgress()) / 1000f;
    }
}
