package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for Facebook Audience Network's InterstitialAd. There is no ad network: each load
 * answers onError with a "No fill" AdError on the main thread, the ad never counts as loaded, and
 * show() has nothing to show.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    /**
     * Both arguments are ignored here; the real ad needs the placement id to request an ad.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(InterstitialAd.this, new AdError("No fill"));
            }
        });
    }

    /** Whether an ad is loaded. */
    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
