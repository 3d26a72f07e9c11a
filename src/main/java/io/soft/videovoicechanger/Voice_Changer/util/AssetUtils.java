/*
 * Reads a whole file from the app's assets into a UTF-8 string.
 */
package io.soft.videovoicechanger.Voice_Changer.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetUtils {

    /**
     * The asset's text as UTF-8, or null when it can't be read.
     */
    public static String readAsset(Context context, String name) {
        try {
            InputStream input = context.getAssets().open(name);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            // read returns -1 at the end, and reading 4096 bytes at a time handles files of any
            // size.
            while ((length = input.read(buffer)) > 0) {
                output.write(buffer, 0, length);
            }
            input.close();
            // Decoding once all bytes are in avoids splitting a multi-byte character across
            // chunks.
            return output.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // Callers must handle null for a missing or unreadable asset.
            return null;
        }
    }
}
