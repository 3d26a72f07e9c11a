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
 * set. This happens 2000 ms after either the listener's a() callback or onError. Only the a() path
 * calls destroyAd before finishing.
 */
public class FirstSpla_FB extends AppCompatActivity {
    private InterstitialAd interstitialAd;

    private void loadAd(Context context) {
        interstitialAd = new InterstitialAd(FirstSpla_FB.this, context.getResources().getString(R.string.fb_inter));

        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void a(Ad ad) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FirstSpla_FB.this, SplashActivity.class);
                        intent.putExtra("fromSplash", true);
                        startActivity(intent);
                        destroyAd();
                        finish();
                    }
                }, 2000);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("maya", "onError: " + adError.b());
                // Same hand-off as the a() path, so a failed ad still leaves the splash after two
                // seconds.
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
            public void b(Ad ad) {

            }

            @Override
            public void c(Ad ad) {

            }

            @Override
            public void d(Ad ad) {

            }

            @Override
            public void e(Ad ad) {

            }
        });
    }

    private void showAd() {
        if (interstitialAd != null && !interstitialAd.b()) {
            interstitialAd.a();
        }
    }

    public void destroyAd(){
        if (interstitialAd != null && interstitialAd.b()){
            interstitialAd.c();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadAd must run before showAd, which does nothing while interstitialAd is null.
        setContentView(R.layout.spash_screen);
        loadAd(this);
        showAd();
    }
}
