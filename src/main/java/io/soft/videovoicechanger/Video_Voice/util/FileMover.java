/*
 * Copies an open InputStream to a file path in 1024-byte chunks, and installFfmpeg uses it to put
 * the ffmpeg asset on disk. The output file is closed on success and failure, but the caller must
 * close the input.
 */
package io.soft.videovoicechanger.Video_Voice.util;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileMover {
    InputStream input;
    String outputPath;

    public FileMover(InputStream input, String outputPath){
        this.input = input;
        this.outputPath = outputPath;
        Log.i("jj", "FileMover: ");
    }
    public void copy() throws IOException {
        // FileOutputStream creates the file or truncates an existing one.
        OutputStream output = new BufferedOutputStream(new FileOutputStream(new File(outputPath)));

        // Transfer bytes from the input file to the output file
        byte[] buffer = new byte[1024];
        int length;
        try {
            // read returns -1 at the end of the stream, so the loop stops there. A read of zero
            // bytes writes nothing.
            while ((length = input.read(buffer)) >= 0) {
                output.write(buffer, 0, length);
            }

            output.flush();
        } finally {
            // Closed on errors too
            output.close();
        }

    }
}
