package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * Stands in for Google Mobile Ads' NativeAd, the base of the native formats, and its Image asset.
 */
public abstract class NativeAd {
    /**
     * Concrete here and holding only a Drawable; the SDK's Image is abstract.
     */
    public static class Image {
        private final Drawable drawable;

        public Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
