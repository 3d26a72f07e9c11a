/*
 * Fixed settings of one voice effect, plus a mutable playing flag that the effect list shows as a
 * play or pause icon.
 */
package io.soft.videovoicechanger.Voice_Changer.model;

/**
 * One voice effect of effects.dat. pitch is in semitones, rate a tempo change in percent, reverb a
 * reverb time in ms, echo a delay in ms, flanger a depth in percent, filter the centre of a
 * band-pass in Hz (0 leaves each of those off) and amplify a volume factor (1 leaves it as it is).
 */
public class VoiceEffect {
    private String name;
    private float pitch;
    private float rate;
    private float reverb;
    private float echo;
    private float flanger;
    private float filter;
    private float amplify;
    /**
     * The only mutable state: it starts false, is set through setPlaying, and is cleared for every
     * effect by EffectManager.resetEffects.
     */
    private boolean playing;

    /**
     * Parameters follow the column order of the effects file, which EffectParser relies on.
     */
    public VoiceEffect(String name, float pitch, float rate, float reverb, float echo, float flanger, float filter, float amplify) {
        this.name = name;
        this.pitch = pitch;
        this.rate = rate;
        this.reverb = reverb;
        this.echo = echo;
        this.flanger = flanger;
        this.filter = filter;
        this.amplify = amplify;
    }

    public String getName() {
        return this.name;
    }

    public float getPitch() {
        return this.pitch;
    }

    public float getRate() {
        return this.rate;
    }

    public float getReverb() {
        return this.reverb;
    }

    public float getEcho() {
        return this.echo;
    }

    public float getFlanger() {
        return this.flanger;
    }

    public float getFilter() {
        return this.filter;
    }

    public float getAmplify() {
        return this.amplify;
    }

    public boolean isPlaying() {
        return this.playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
