package com.facebook.ads;

/**
 * Stands in for Facebook Audience Network's InterstitialAdListener. The stand-in InterstitialAd
 * only ever calls onError; the others are the callbacks the callers implement.
 */
public interface InterstitialAdListener {
    /**
     * These are declared here directly; the SDK's listener inherits these four from AdListener.
     */
    void onAdLoaded(Ad ad);

    void onError(Ad ad, AdError adError);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
