/*
 * Wraps the two-argument BitmapDrawable constructor in its own class, so SafeBitmapDrawable can
 * catch a VerifyError raised when it is used.
 */
package io.soft.videovoicechanger.Video_Voice.gallery.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class BitmapDrawableCreator {
    public static BitmapDrawable create(Resources resources, Bitmap bitmap) {
        return new BitmapDrawable(resources, bitmap);
    }
}
