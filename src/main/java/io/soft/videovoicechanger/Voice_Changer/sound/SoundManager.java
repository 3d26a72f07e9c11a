/*
 * Plays a raw resource sound on a new MediaPlayer for each call, through a singleton that holds no
 * state.
 */
package io.soft.videovoicechanger.Voice_Changer.sound;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays short sounds from res/raw, each once.
 */
public class SoundManager {
    private static SoundManager instance;

    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public void playSound(Context context, int rawId) {
        // Each call makes its own player, so calls made close together play over each other.
        MediaPlayer player = MediaPlayer.create(context, rawId);
        // create gives null when the sound can't be decoded.
        if (player != null) {
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Releases the player once the sound ends, so each call frees its own
                    // resources.
                    mediaPlayer.release();
                }
            });
            player.start();
        }
    }
}
