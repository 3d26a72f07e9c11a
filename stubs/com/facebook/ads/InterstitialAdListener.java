package com.facebook.ads;

/**
 * Stands in for Facebook Audience Network's InterstitialAdListener. The stand-in InterstitialAd
 * only ever calls onError; a(Ad) to e(Ad) are the other callbacks the callers implement.
 */
public interface InterstitialAdListener {
    void a(Ad ad);

    void onError(Ad ad, AdError adError);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
