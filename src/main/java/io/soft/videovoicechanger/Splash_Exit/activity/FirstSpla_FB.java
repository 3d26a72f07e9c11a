/*
 * Launch splash whose only job is to time the move to SplashActivity around a Facebook Audience
 * Network interstitial. onCreate creates the ad from the "fb_inter" placement string, then loads
 * it. The listener's two callbacks then decide when to leave, and the other four callbacks do
 * nothing.
 */
package io.soft.videovoicechanger.Splash_Exit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import io.soft.videovoicechanger.R;

/**
 * Splash that requests a Facebook interstitial, then moves on to SplashActivity with "fromSplash"
 * set. This happens 2000 ms after either onAdLoaded or onError. Only the onAdLoaded path calls
 * showInterstitialAd before finishing.
 */
public class FirstSpla_FB extends AppCompatActivity {
    /**
     * Null until createInterstitialAd runs in onCreate.
     */
    private InterstitialAd interstitialAd;

    private void createInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(FirstSpla_FB.this, context.getResources().getString(R.string.fb_inter));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // Waits 2000 ms on a Handler created in the callback before handing off.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FirstSpla_FB.this, SplashActivity.class);
                        intent.putExtra("fromSplash", true);
                        startActivity(intent);
                        // Runs after SplashActivity is started, so a loaded ad is shown over it.
                        // If isAdLoaded is false, the call does nothing.
                        showInterstitialAd();
                        finish();
                    }
                }, 2000);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Only the error message is logged; the AdError code is not used.
                Log.e("maya", "onError: " + adError.getErrorMessage());
                // Same hand-off as the onAdLoaded path, so a failed ad still leaves the splash
                // after two seconds.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FirstSpla_FB.this, SplashActivity.class);
                        intent.putExtra("fromSplash", true);
                        startActivity(intent);
                        finish();
                    }
                }, 2000);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }
        });
    }

    private void loadInterstitialAd() {
        // Skips loadAd when an ad is already loaded.
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    /**
     * The guard makes this a no-op when no ad is loaded.
     */
    public void showInterstitialAd(){
        if (interstitialAd != null && interstitialAd.isAdLoaded()){
            interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createInterstitialAd must run before loadInterstitialAd, which does nothing while
        // interstitialAd is null.
        setContentView(R.layout.spash_screen);
        createInterstitialAd(this);
        loadInterstitialAd();
    }
}
