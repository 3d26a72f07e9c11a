/*
 * Stand-in for BASS (com.un4seen.bass.BASS), the native audio library, with only the members that
 * the app calls. There is no audio device: a channel keeps its state (attributes, effects, a
 * position that moves with the clock while it plays) and calls its end syncs, on a thread of its
 * own, when it reaches its end. Decoding channels hand on to Debian's ffmpeg, which decodes the
 * source file and applies the channel's attributes and effects as ffmpeg filters. Every channel
 * is 16-bit stereo at 44.1 kHz, so 4 bytes a sample frame.
 */
package com.un4seen.bass;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class BASS {
    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;
    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_STREAM_DECODE = 0x200000;
    public static final int BASS_SYNC_END = 2;
    public static final int BASS_FX_DX8_ECHO = 3;
    public static final int BASS_FX_DX8_FLANGER = 4;
    public static final int BASS_FX_DX8_REVERB = 8;

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    public static class BASS_DX8_ECHO {
        public float fWetDryMix;
        public float fLeftDelay;
    }

    public static class BASS_DX8_FLANGER {
        public float fWetDryMix;
        public float fDepth;
        public float fFeedback;
        public float fFrequency;
        public float fDelay;
    }

    public static class BASS_DX8_REVERB {
        public float fReverbMix;
        public float fReverbTime;
    }

    private static class Channel {
        int handle;
        String file;
        int flags;
        double length;
        Map<Integer, Float> attributes = new HashMap<>();
        // Effect handles to their parameters, in the order they were set.
        Map<Integer, Object> effects = new LinkedHashMap<>();
        List<SYNCPROC> endSyncs = new ArrayList<>();
        List<Object> endSyncUsers = new ArrayList<>();
        int state = BASS_ACTIVE_STOPPED;
        // Seconds of the source; while playing, as of playStart.
        double position;
        long playStart;
        TimerTask endTask;
        Process decoder;
        InputStream decoded;
    }

    private static final Map<Integer, Channel> channels = new HashMap<>();
    private static final Timer timer = new Timer("BASS", true);
    private static int lastHandle;

    public static boolean BASS_Init(int device, int freq, int flags) {
        // Always true, and no device is opened; BASS itself answers false when it fails, as when
        // it is already initialized.
        return true;
    }

    /**
     * Nothing to load: the add-ons that the app uses (BASS_FX, BASSenc) are part of this stand-in.
     * Answers 0, as BASS does for a plugin it can't load.
     */
    public static int BASS_PluginLoad(String file, int flags) {
        return 0;
    }

    /**
     * Opens a media file; its length comes from ffprobe. 0 when ffprobe can't read it.
     */
    public static synchronized int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        Channel channel = new Channel();
        try {
            // The offset and length arguments are never read, so the whole file is opened; BASS
            // uses them to play only that part of the file.
            Process probe = new ProcessBuilder("/usr/bin/ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", file).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String out = new String(probe.getInputStream().readAllBytes()).trim();
            if (probe.waitFor() != 0 || out.isEmpty()) {
                return 0;
            }
            channel.length = Double.parseDouble(out);
        } catch (IOException | InterruptedException | NumberFormatException e) {
            return 0;
        }
        channel.file = file;
        channel.flags = flags;
        return add(channel);
    }

    /**
     * BASS_FX_TempoCreate: a new channel over a decoding channel's source.
     */
    static synchronized int tempoCreate(int source, int flags) {
        Channel from = channels.get(source);
        if (from == null || (from.flags & BASS_STREAM_DECODE) == 0) {
            return 0;
        }
        if ((flags & BASS_FX.BASS_FX_FREESOURCE) != 0) {
            // The source is dropped here at once, so its handle is invalid from now on; BASS_FX
            // frees it only when the tempo stream is freed.
            channels.remove(source);
        }
        Channel channel = new Channel();
        // The new channel reopens the file from its start, where a BASS_FX tempo stream reads the
        // source channel's decoded data.
        channel.file = from.file;
        channel.length = from.length;
        channel.flags = flags;
        return add(channel);
    }

    private static int add(Channel channel) {
        channel.handle = ++lastHandle;
        channels.put(channel.handle, channel);
        return channel.handle;
    }

    public static synchronized boolean BASS_StreamFree(int handle) {
        Channel channel = channels.remove(handle);
        if (channel == null) {
            return false;
        }
        setEndTask(channel, null);
        if (channel.decoder != null) {
            channel.decoder.destroy();
        }
        return true;
    }

    public static synchronized boolean BASS_ChannelSetAttribute(int handle, int attrib, float value) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            return false;
        }
        // The tempo sets the speed, so the position so far is taken at the old one.
        settle(channel);
        // Any attribute is accepted and stored, but only tempo and pitch change anything here, and
        // a decoder already running keeps the old values; BASS applies others, such as volume.
        channel.attributes.put(attrib, value);
        scheduleEnd(channel);
        return true;
    }

    public static synchronized int BASS_ChannelSetFX(int handle, int type, int priority) {
        Channel channel = channels.get(handle);
        if (channel == null) {
            return 0;
        }
        // The type and priority are ignored: what the effect does comes from the parameters set
        // later, and one with none set adds nothing, where BASS starts it with default parameters.
        channel.effects.put(++lastHandle, null);
        return lastHandle;
    }

    public static synchronized boolean BASS_ChannelRemoveFX(int handle, int fx) {
        Channel channel = channels.get(handle);
        if (channel == null || !channel.effects.containsKey(fx)) {
            return false;
        }
        channel.effects.remove(fx);
        return true;
    }

    public static synchronized boolean BASS_FXSetParameters(int handle, Object params) {
        for (Channel channel : channels.values()) {
            if (channel.effects.containsKey(handle)) {
                channel.effects.put(handle, params);
                return true;
            }
        }
        return false;
    }

    public static synchronized int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Channel channel = channels.get(handle);
        // Only a plain end sync is taken; BASS also takes other types, and flags combined with the
        // type, which fail here.
        if (channel == null || type != BASS_SYNC_END) {
            return 0;
        }
        channel.endSyncs.add(proc);
        channel.endSyncUsers.add(user);
        return ++lastHandle;
    }

    public static synchronized boolean BASS_ChannelPlay(int handle, boolean restart) {
        Channel channel = channels.get(handle);
        if (channel == null || (channel.flags & BASS_STREAM_DECODE) != 0) {
            return false;
        }
        settle(channel);
        if (restart) {
            channel.position = 0;
        }
        channel.state = BASS_ACTIVE_PLAYING;
        channel.playStart = System.nanoTime();
        scheduleEnd(channel);
        return true;
    }

    public static synchronized boolean BASS_ChannelPause(int handle) {
        Channel channel = channels.get(handle);
        if (channel == null || channel.state != BASS_ACTIVE_PLAYING) {
            return false;
        }
        settle(channel);
        channel.state = BASS_ACTIVE_PAUSED;
        setEndTask(channel, null);
        return true;
    }

    public static synchronized int BASS_ChannelIsActive(int handle) {
        Channel channel = channels.get(handle);
        return channel == null ? BASS_ACTIVE_STOPPED : channel.state;
    }

    public static synchronized boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        Channel channel = channels.get(handle);
        if (channel == null || mode != BASS_POS_BYTE) {
            return false;
        }
        settle(channel);
        // Once decoding has begun, the running ffmpeg is not moved to the new position, where BASS
        // would seek the decoding stream.
        channel.position = Math.min(pos / 4 / 44100.0, channel.length);
        scheduleEnd(channel);
        return true;
    }

    public static synchronized long BASS_ChannelGetPosition(int handle, int mode) {
        Channel channel = channels.get(handle);
        if (channel == null || mode != BASS_POS_BYTE) {
            return -1;
        }
        settle(channel);
        // For a decoding channel the position never moves as data is read, so this stays where
        // decoding began; BASS reports the decoded position.
        return BASS_ChannelSeconds2Bytes(handle, channel.position);
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        return (long) (pos * 44100) * 4;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        return pos / 4 / 44100.0;
    }

    /**
     * Reads the next decoded data of a decoding channel into the buffer and hands it to the
     * channel's encoder, if it has one. -1 at the end.
     */
    public static int BASS_ChannelGetData(int handle, ByteBuffer buffer, int length) {
        Channel channel;
        synchronized (BASS.class) {
            channel = channels.get(handle);
            if (channel == null || (channel.flags & BASS_STREAM_DECODE) == 0) {
                return -1;
            }
            try {
                if (channel.decoder == null) {
                    channel.decoder = new ProcessBuilder("/usr/bin/ffmpeg", "-nostdin", "-v", "error", "-ss",
                            String.valueOf(channel.position), "-i", channel.file, "-af", filters(channel), "-f", "s16le",
                            "-ar", "44100", "-ac", "2", "-").redirectError(ProcessBuilder.Redirect.DISCARD).start();
                    channel.decoded = channel.decoder.getInputStream();
                    channel.state = BASS_ACTIVE_PLAYING;
                }
            } catch (IOException e) {
                return -1;
            }
        }
        byte[] data = new byte[length];
        int read;
        try {
            read = channel.decoded.readNBytes(data, 0, length);
        } catch (IOException e) {
            read = 0;
        }
        if (read <= 0) {
            synchronized (BASS.class) {
                // No end syncs are called when a decoding channel ends here, unlike BASS, which
                // calls them for decoding channels too.
                channel.state = BASS_ACTIVE_STOPPED;
            }
            return -1;
        }
        buffer.clear();
        buffer.put(data, 0, read);
        buffer.flip();
        BASSenc.write(handle, data, read);
        return read;
    }

    /**
     * The channel's pitch, tempo and effects as an ffmpeg filter chain. The pitch shift resamples
     * and then stretches the time back; the tempo stretches it without changing the pitch.
     */
    private static String filters(Channel channel) {
        double shift = Math.pow(2, attribute(channel, BASS_FX.BASS_ATTRIB_TEMPO_PITCH) / 12);
        double tempo = (1 + attribute(channel, BASS_FX.BASS_ATTRIB_TEMPO) / 100) / shift;
        StringBuilder chain = new StringBuilder("aresample=44100,asetrate=" + Math.round(44100 * shift) + ",aresample=44100");
        // atempo takes 0.5 at least, so slower tempos are chained.
        for (; tempo < 0.5; tempo /= 0.5) {
            chain.append(",atempo=0.5");
        }
        chain.append(",atempo=").append(tempo);
        for (Object params : channel.effects.values()) {
            if (params instanceof BASS_DX8_REVERB) {
                BASS_DX8_REVERB reverb = (BASS_DX8_REVERB) params;
                double time = reverb.fReverbTime, gain = Math.pow(10, reverb.fReverbMix / 20);
                chain.append(",aecho=0.8:0.9:").append(time / 8).append('|').append(time / 4).append('|').append(time / 2)
                        .append(':').append(gain * 0.6).append('|').append(gain * 0.4).append('|').append(gain * 0.2);
            } else if (params instanceof BASS_DX8_ECHO) {
                BASS_DX8_ECHO echo = (BASS_DX8_ECHO) params;
                chain.append(",aecho=0.8:0.9:").append(echo.fLeftDelay).append(':').append(echo.fWetDryMix / 100);
            } else if (params instanceof BASS_DX8_FLANGER) {
                BASS_DX8_FLANGER flanger = (BASS_DX8_FLANGER) params;
                chain.append(",flanger=delay=").append(flanger.fDelay).append(":depth=").append(flanger.fDepth / 10)
                        .append(":regen=").append(Math.max(-95, Math.min(95, flanger.fFeedback)))
                        .append(":width=").append(flanger.fWetDryMix).append(":speed=").append(Math.max(0.1f, flanger.fFrequency));
            } else if (params instanceof BASS_FX.BASS_BFX_BQF) {
                // Band-pass, the one filter type that the app uses; the bandwidth is in octaves.
                BASS_FX.BASS_BFX_BQF filter = (BASS_FX.BASS_BFX_BQF) params;
                chain.append(",bandpass=f=").append(filter.fCenter).append(":width_type=o:w=").append(filter.fBandwidth);
            } else if (params instanceof BASS_FX.BASS_BFX_VOLUME) {
                chain.append(",volume=").append(((BASS_FX.BASS_BFX_VOLUME) params).fVolume);
            }
        }
        return chain.toString();
    }

    private static float attribute(Channel channel, int attrib) {
        Float value = channel.attributes.get(attrib);
        return value == null ? 0 : value;
    }

    /**
     * Moves a playing channel's position to now, at the speed its tempo gives.
     */
    private static void settle(Channel channel) {
        if (channel.state == BASS_ACTIVE_PLAYING && (channel.flags & BASS_STREAM_DECODE) == 0) {
            long now = System.nanoTime();
            double speed = 1 + attribute(channel, BASS_FX.BASS_ATTRIB_TEMPO) / 100;
            channel.position = Math.min(channel.length, channel.position + (now - channel.playStart) / 1e9 * speed);
            channel.playStart = now;
        }
    }

    /**
     * Schedules the end of a playing channel: it stops at its length and calls its end syncs.
     */
    private static void scheduleEnd(final Channel channel) {
        if (channel.state != BASS_ACTIVE_PLAYING || (channel.flags & BASS_STREAM_DECODE) != 0) {
            return;
        }
        double speed = 1 + attribute(channel, BASS_FX.BASS_ATTRIB_TEMPO) / 100;
        setEndTask(channel, new TimerTask() {
            public void run() {
                synchronized (BASS.class) {
                    if (channel.endTask != this) {
                        return;
                    }
                    channel.endTask = null;
                    channel.position = channel.length;
                    channel.state = BASS_ACTIVE_STOPPED;
                }
                for (int i = 0; i < channel.endSyncs.size(); i++) {
                    // The sync's own handle is passed as 0; BASS passes the handle that
                    // BASS_ChannelSetSync returned.
                    channel.endSyncs.get(i).SYNCPROC(0, channel.handle, 0, channel.endSyncUsers.get(i));
                }
            }
        });
        timer.schedule(channel.endTask, (long) Math.max(0, (channel.length - channel.position) / speed * 1000));
    }

    private static void setEndTask(Channel channel, TimerTask task) {
        if (channel.endTask != null) {
            channel.endTask.cancel();
        }
        channel.endTask = task;
    }
}
