/*
 * Stand-in for BASSenc (com.un4seen.bass.BASSenc), the BASS add-on that encodes what a channel
 * decodes, with only the members that the app calls: the PCM encoder, which writes a 16-bit stereo
 * wav file at 44.1 kHz.
 */
package com.un4seen.bass;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class BASSenc {
    public static final int BASS_ENCODE_PCM = 64;

    public interface ENCODEPROC {
        void ENCODEPROC(int handle, int channel, ByteBuffer buffer, int length, Object user);
    }

    private static final Map<Integer, RandomAccessFile> encoders = new HashMap<>();

    /**
     * With BASS_ENCODE_PCM the command line is the wav file to write. 0 when it can't be opened.
     */
    public static synchronized int BASS_Encode_Start(int handle, String cmdline, int flags, ENCODEPROC proc, Object user) {
        // Without BASS_ENCODE_PCM this fails with 0, where BASSenc runs cmdline as an external
        // encoder; proc is never called here.
        if ((flags & BASS_ENCODE_PCM) == 0) {
            return 0;
        }
        try {
            RandomAccessFile file = new RandomAccessFile(cmdline, "rw");
            file.setLength(0);
            file.write(wavHeader(0));
            encoders.put(handle, file);
            // The channel's handle doubles as the encoder handle; BASSenc returns a handle of the
            // encoder's own.
            return handle;
        } catch (IOException e) {
            return 0;
        }
    }

    /**
     * Writes the lengths into the wav header and closes the file.
     */
    public static synchronized boolean BASS_Encode_Stop(int handle) {
        RandomAccessFile file = encoders.remove(handle);
        if (file == null) {
            return false;
        }
        try {
            int length = (int) file.length() - 44;
            file.seek(0);
            file.write(wavHeader(length));
            file.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Called by BASS_ChannelGetData with the data it decoded.
     */
    static synchronized void write(int handle, byte[] data, int length) {
        RandomAccessFile file = encoders.get(handle);
        if (file != null) {
            try {
                file.write(data, 0, length);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static byte[] wavHeader(int dataLength) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4)
                .putShort((short) 4).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataLength);
        return header.array();
    }
}
