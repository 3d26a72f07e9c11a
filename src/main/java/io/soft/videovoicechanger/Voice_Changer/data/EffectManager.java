/*
 * Keeps one app-wide list of effects behind a lazily created singleton. getInstance is
 * synchronized, so two threads never create two instances. The list is null until setEffects is
 * called and is handed out as is, so every screen shares and changes the same objects.
 */
package io.soft.videovoicechanger.Voice_Changer.data;

import io.soft.videovoicechanger.Voice_Changer.model.VoiceEffect;

import java.util.ArrayList;

/**
 * Holds the effects loaded from effects.dat for the whole app.
 */
public class EffectManager {
    private static EffectManager instance;
    private ArrayList<VoiceEffect> effects;

    public static synchronized EffectManager getInstance() {
        if (instance == null) {
            instance = new EffectManager();
        }
        return instance;
    }

    public ArrayList<VoiceEffect> getEffects() {
        return this.effects;
    }

    public void setEffects(ArrayList<VoiceEffect> effects) {
        this.effects = effects;
    }

    /**
     * Marks every effect as not playing.
     */
    public void resetEffects() {
        // Nothing to reset before a list has been set.
        if (this.effects != null) {
            for (VoiceEffect effect : this.effects) {
                effect.setPlaying(false);
            }
        }
    }
}
