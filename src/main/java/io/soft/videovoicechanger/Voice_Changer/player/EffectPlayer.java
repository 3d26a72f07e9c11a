/*
 * Wraps one audio file in BASS tempo streams. prepare opens a playable stream, play applies the
 * stored settings and starts it, and save renders the file again through a separate decoding
 * stream into an output file. Both paths share createStream and applySettings, so playback and
 * saving go through the same effect chain. The effects array keeps the handles on the playing
 * channel, so the next applySettings can remove them before it adds the current set. prepare must
 * run before play, pause, seekTo or the position calls, and setOutputPath before save.
 */
package io.soft.videovoicechanger.Voice_Changer.player;

import android.os.Handler;
import android.os.Looper;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.un4seen.bass.BASSenc;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Plays an audio file through BASS with a voice effect: pitch and rate on a BASS_FX tempo stream,
 * reverb, echo and flanger as DX8 effects, the filter as a band-pass and amplify as a volume
 * effect. The setters only store the settings; play() and save() apply them. BASS must be
 * initialised first.
 */
public class EffectPlayer {
    private String audioPath;
    /**
     * Tempo stream handle that prepare sets; it stays 0 until then, and every playback call uses
     * it.
     */
    private int channel;
    // Handles of the reverb, echo, flanger, filter and amplify effects on the playing channel.
    private int[] effects = new int[5];
    /**
     * All start at 0, which applySettings passes as the pitch and tempo attributes and reads as
     * "effect off" for reverb, echo, flanger and filter.
     */
    private float pitch, rate, reverb, echo, flanger, filter;
    /**
     * Starts at 1 so the volume effect is left off until another factor is set.
     */
    private float amplify = 1;
    private String outputPath;
    private OnPlayerCompleteListener onCompleteListener;
    /**
     * Bound to the main looper so the end callback reaches listeners on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public EffectPlayer(String audioPath) {
        this.audioPath = audioPath;
    }

    /**
     * Opens the audio for playing. BASS calls the end sync on its own thread, so the listener is
     * posted to the main thread.
     */
    public void prepare() {
        // Flags 0 give a playable tempo stream rather than a decode-only one.
        this.channel = createStream(0);
        // The sync fires when the channel reaches its end.
        BASS.BASS_ChannelSetSync(this.channel, BASS.BASS_SYNC_END, 0, new BASS.SYNCPROC() {
            public void SYNCPROC(int handle, int channel, int data, Object user) {
                EffectPlayer.this.handler.post(new Runnable() {
                    public void run() {
                        if (EffectPlayer.this.onCompleteListener != null) {
                            EffectPlayer.this.onCompleteListener.onComplete();
                        }
                    }
                });
            }
        }, null);
    }

    public boolean isReady() {
        // Only checks that a regular file exists at the path; the file is not opened here.
        return new File(this.audioPath).isFile();
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public void setReverb(float reverb) {
        this.reverb = reverb;
    }

    public void setEcho(float echo) {
        this.echo = echo;
    }

    public void setFlanger(float flanger) {
        this.flanger = flanger;
    }

    public void setFilter(float filter) {
        this.filter = filter;
    }

    public void setAmplify(float amplify) {
        this.amplify = amplify;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setOnCompleteListener(OnPlayerCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public void play() {
        // Settings are applied on every play, so changes made since the last play take effect; the
        // previous handles are removed first.
        applySettings(this.channel, this.effects);
        // restart false resumes from the current position instead of the start.
        BASS.BASS_ChannelPlay(this.channel, false);
    }

    public void pause() {
        BASS.BASS_ChannelPause(this.channel);
    }

    public void seekTo(int ms) {
        // Milliseconds become seconds, then a byte offset in the channel's format; for example,
        // 1500 becomes 1.5 s.
        BASS.BASS_ChannelSetPosition(this.channel, BASS.BASS_ChannelSeconds2Bytes(this.channel, ms / 1000.0), BASS.BASS_POS_BYTE);
    }

    public boolean isPlaying() {
        return BASS.BASS_ChannelIsActive(this.channel) == BASS.BASS_ACTIVE_PLAYING;
    }

    public int getCurrentPosition() {
        // The reverse conversion: the byte position becomes seconds and is then truncated to whole
        // milliseconds.
        return (int) (BASS.BASS_ChannelBytes2Seconds(this.channel, BASS.BASS_ChannelGetPosition(this.channel, BASS.BASS_POS_BYTE)) * 1000);
    }

    /**
     * Renders the whole audio with the current settings into a wav file at the output path, on a
     * decoding channel of its own, and returns when the file is complete.
     */
    public void save() {
        // A channel of its own leaves the playing channel and its position untouched; a decode
        // channel only produces data when it is pulled.
        int decoder = createStream(BASS.BASS_STREAM_DECODE);
        // A fresh array holds only 0 handles, so there is nothing to remove on this new channel
        // and the playing channel's handles stay as they are.
        applySettings(decoder, new int[5]);
        // The encoder is attached before any data is pulled, so every decoded byte is written to
        // the output path.
        BASSenc.BASS_Encode_Start(decoder, this.outputPath, BASSenc.BASS_ENCODE_PCM, null, null);
        ByteBuffer buffer = ByteBuffer.allocateDirect(65536);
        // Each call decodes up to 65536 bytes through the effects into the encoder; the loop ends
        // when the call returns 0 or -1. The empty body is intended.
        while (BASS.BASS_ChannelGetData(decoder, buffer, buffer.capacity()) > 0) {
        }
        // Stopping the encoder closes the output file before the stream is freed.
        BASSenc.BASS_Encode_Stop(decoder);
        BASS.BASS_StreamFree(decoder);
    }

    private int createStream(int flags) {
        // The source is a decode channel because the tempo stream pulls from it; offset 0 and
        // length 0 cover the whole file.
        int source = BASS.BASS_StreamCreateFile(this.audioPath, 0, 0, BASS.BASS_STREAM_DECODE);
        // FREESOURCE ties the source to the tempo stream, so freeing the tempo stream, as save
        // does, also releases the source.
        return BASS_FX.BASS_FX_TempoCreate(source, flags | BASS_FX.BASS_FX_FREESOURCE);
    }

    /**
     * Sets pitch and rate, and replaces the channel's effects with the ones that are on.
     */
    private void applySettings(int channel, int[] effects) {
        // Pitch is in semitones and tempo in percent; 0 leaves each unchanged.
        BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_PITCH, this.pitch);
        BASS.BASS_ChannelSetAttribute(channel, BASS_FX.BASS_ATTRIB_TEMPO, this.rate);
        // Removes the previous handles and zeroes every slot, so an effect that is now off leaves
        // no stale handle behind.
        for (int i = 0; i < effects.length; i++) {
            BASS.BASS_ChannelRemoveFX(channel, effects[i]);
            effects[i] = 0;
        }
        // Slots 0 to 4 are fixed per effect type: reverb, echo, flanger, filter, volume.
        if (this.reverb > 0) {
            BASS.BASS_DX8_REVERB reverb = new BASS.BASS_DX8_REVERB();
            // The mix is fixed; only the reverb time comes from the effect.
            reverb.fReverbMix = -6;
            reverb.fReverbTime = this.reverb;
            effects[0] = addEffect(channel, BASS.BASS_FX_DX8_REVERB, reverb);
        }
        if (this.echo > 0) {
            BASS.BASS_DX8_ECHO echo = new BASS.BASS_DX8_ECHO();
            // An even wet/dry mix; only the left delay is taken from the effect.
            echo.fWetDryMix = 50;
            echo.fLeftDelay = this.echo;
            effects[1] = addEffect(channel, BASS.BASS_FX_DX8_ECHO, echo);
        }
        if (this.flanger > 0) {
            BASS.BASS_DX8_FLANGER flanger = new BASS.BASS_DX8_FLANGER();
            flanger.fWetDryMix = 50;
            // Depth comes from the effect; feedback, sweep frequency and delay are fixed.
            flanger.fDepth = this.flanger;
            flanger.fFeedback = -50;
            flanger.fFrequency = 0.25f;
            flanger.fDelay = 2;
            effects[2] = addEffect(channel, BASS.BASS_FX_DX8_FLANGER, flanger);
        }
        if (this.filter > 0) {
            BASS_FX.BASS_BFX_BQF filter = new BASS_FX.BASS_BFX_BQF();
            filter.lFilter = BASS_FX.BASS_BFX_BQF_BANDPASS;
            filter.fCenter = this.filter;
            // The band-pass has a fixed bandwidth of 2 octaves around the centre frequency.
            filter.fBandwidth = 2;
            effects[3] = addEffect(channel, BASS_FX.BASS_FX_BFX_BQF, filter);
        }
        // Any factor other than 1 adds the effect; 1.5 makes it louder, and 0 also adds it with
        // zero volume.
        if (this.amplify != 1) {
            BASS_FX.BASS_BFX_VOLUME volume = new BASS_FX.BASS_BFX_VOLUME();
            volume.fVolume = this.amplify;
            effects[4] = addEffect(channel, BASS_FX.BASS_FX_BFX_VOLUME, volume);
        }
    }

    private static int addEffect(int channel, int type, Object params) {
        // Priority 0; the returned handle then receives the parameter struct.
        int effect = BASS.BASS_ChannelSetFX(channel, type, 0);
        BASS.BASS_FXSetParameters(effect, params);
        return effect;
    }
}
