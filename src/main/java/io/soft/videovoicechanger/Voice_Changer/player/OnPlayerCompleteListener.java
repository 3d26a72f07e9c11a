/*
 * Callback for an EffectPlayer that has finished playing its audio.
 */
package io.soft.videovoicechanger.Voice_Changer.player;

/**
 * Told on the main thread when an EffectPlayer reaches the end of its audio.
 */
public interface OnPlayerCompleteListener {
    void onComplete();
}
