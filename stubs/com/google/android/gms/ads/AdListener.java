package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' AdListener: the callbacks the callers override. The stand-ins
 * fire only onAdFailedToLoad and onAdClosed.
 */
public class AdListener {
    /**
     * Concrete here; the SDK's AdListener is abstract.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
