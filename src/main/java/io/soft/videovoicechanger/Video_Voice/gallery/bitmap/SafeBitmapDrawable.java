/*
 * Builds a BitmapDrawable with the two-argument constructor; after the first VerifyError from that
 * path, it switches for good to the single-argument constructor, which takes no Resources.
 */
package io.soft.videovoicechanger.Video_Voice.gallery.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class SafeBitmapDrawable {
    private static boolean useNative = true;

    public static BitmapDrawable createDrawable(Resources resources, Bitmap bitmap) {
        if (!useNative) {
            return new BitmapDrawable(bitmap);
        }
        try {
            return BitmapDrawableCreator.create(resources, bitmap);
        } catch (VerifyError e) {
            useNative = false;
            return new BitmapDrawable(bitmap);
        }
    }
}
