package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' AdListener. c() is the ad-closed callback; a(), b() and d()
 * are the other callbacks the callers override, which the stand-ins never fire.
 */
public class AdListener {
    public void a() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
