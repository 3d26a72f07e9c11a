/*
 * Stand-in for BASS_FX (com.un4seen.bass.BASS_FX), the BASS add-on for tempo and pitch and for DSP
 * effects, with only the members that the app calls. Its tempo streams and effects are channels
 * and effects of the BASS stand-in, which renders them with ffmpeg filters.
 */
package com.un4seen.bass;

public class BASS_FX {
    public static final int BASS_ATTRIB_TEMPO = 0x10000;
    public static final int BASS_ATTRIB_TEMPO_PITCH = 0x10001;
    public static final int BASS_FX_FREESOURCE = 0x10000;
    public static final int BASS_FX_BFX_VOLUME = 0x10003;
    public static final int BASS_FX_BFX_BQF = 0x10013;
    public static final int BASS_BFX_BQF_BANDPASS = 2;

    public static class BASS_BFX_VOLUME {
        public float fVolume;
    }

    public static class BASS_BFX_BQF {
        /**
         * Never read, so every BQF effect renders as band-pass; BASS_FX builds the filter type
         * that lFilter names.
         */
        public int lFilter;
        public float fCenter;
        public float fBandwidth;
    }

    /**
     * A tempo stream over a decoding channel; it decodes too when the flags say BASS_STREAM_DECODE.
     */
    public static int BASS_FX_TempoCreate(int chan, int flags) {
        return BASS.tempoCreate(chan, flags);
    }
}
