/*
 * Callback that hands a MediaPlayer to a listener once the video is ready to play.
 */
package io.soft.videovoicechanger.Video_Voice.videotrimmer.interfaces;

import android.media.MediaPlayer;

public interface OnK4LVideoListener {

    /**
     * Called once the video's length is known and the range covers the whole video.
     */
    void onVideoPrepared(MediaPlayer player);
}
