package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for Google Mobile Ads' InterstitialAd. There is no ad network: each load answers
 * onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, unless a test set testFill, in which
 * case the ad counts as loaded and show() reports its closing through the listener's
 * onAdClosed().
 */
public class InterstitialAd {
    /** Set by tests only: loads then fill instead of answering "no ad". */
    public static boolean testFill;

    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * The unit id is ignored.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (testFill) {
                    // A fill sets loaded without calling onAdLoaded, unlike the SDK, which reports
                    // each successful load to the listener.
                    loaded = true;
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /** Whether a filled ad waits to be shown. */
    public boolean isLoaded() {
        return loaded;
    }

    /** A loaded ad is used up by showing it; its closing is reported on the main thread. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
    }
}
