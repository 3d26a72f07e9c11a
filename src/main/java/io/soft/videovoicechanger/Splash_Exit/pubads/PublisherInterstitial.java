/*
 * Shows a full-screen ad for one AdItem chosen from the static adList. A caller builds an instance
 * with a Context and calls show(), which loads the images on a worker thread and then starts this
 * class as an activity. The activity instance created by Android is a different object, so the
 * chosen ad passes between them only through static fields, which resetAds clears on close, back
 * and destroy.
 */
package io.soft.videovoicechanger.Splash_Exit.pubads;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.soft.videovoicechanger.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

public class PublisherInterstitial extends AppCompatActivity {

    /**
     * Must be filled by the caller before show(), or show() returns without doing anything.
     */
    public static ArrayList<AdItem> adList = new ArrayList<>();
    /**
     * True only for the first layout, where the app name gets an extra suffix.
     */
    private boolean showAdsCount = false;

    /**
     * Lets a listener clear the shared static ad state when the screen goes away.
     */
    public static class DismissListener {

        public void onDismiss() {
            resetAds();
        }
    }

    /**
     * Static, so each onCreate replaces the timer of any earlier screen.
     */
    private static CountDownTimer hideTimer;

    private ImageView iconView;
    private ImageView bannerView;
    private ImageView closeView;
    private ImageView infoButton;
    private static Bitmap bannerBitmap;
    private static Bitmap iconBitmap;
    private boolean policyVisible;

    private TextView policyView;
    private TextView appNameView;
    private TextView descriptionView;

    private static String appName = "";
    private static String description = "";
    private static String installLink = "";

    private static boolean bannerLoaded;
    private static boolean iconLoaded;

    private DismissListener dismissListener;

    private Context context;

    private static PublisherInterstitial instance;

    public PublisherInterstitial(){}

    public PublisherInterstitial(Context context){
        this.context = context;
        instance = this;
        resetAds();
    }

    /**
     * Picks a random ad of adList, loads its banner and icon off the main thread, then starts
     * this screen when both came. Does nothing while adList is empty.
     */
    public void show() {
        if (adList.isEmpty()) {
            return;
        }
        // nextInt(size) gives an index from 0 to size-1, so with three ads each has a one in three
        // chance.
        final AdItem ad = adList.get(new Random().nextInt(adList.size()));
        appName = ad.getApplicationName();
        description = ad.getDescription();
        installLink = ad.getApplicationLink();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Banner and icon load one after the other on this thread; a failed banner still
                // lets the icon load.
                bannerBitmap = loadBitmap(ad.getBannerLink());
                bannerLoaded = bannerBitmap != null;
                iconBitmap = loadBitmap(ad.getIconLink());
                iconLoaded = iconBitmap != null;
                // The start is posted to the main looper so it runs on the UI thread. If either
                // image failed, nothing is shown, but appName and the other texts stay set until
                // the next reset.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (bannerLoaded && iconLoaded) {
                            context.startActivity(new Intent(context, PublisherInterstitial.class));
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns null on any I/O or URL error, and also when the bytes cannot be decoded as an image.
     */
    private static Bitmap loadBitmap(String link) {
        try {
            InputStream in = new URL(link).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Clears both bitmaps so they can be collected, and clears the flags so a later show() cannot
     * reuse stale images.
     */
    private static void resetAds() {
        appName = "";
        description = "";
        installLink = "";
        bannerBitmap = null;
        iconBitmap = null;
        iconLoaded = bannerLoaded = false;
    }


    @Override
    public void onBackPressed() {
        resetAds();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Pick one of the two layouts at random
        if ((new Random().nextInt(100)) % 2 == 0) {
            setContentView(R.layout.publisher_interstitial1);
            showAdsCount = true;
        } else {
            setContentView(R.layout.publisher_interstitial2);
            showAdsCount = false;
            // Only the second layout is expected to contain txtAdsCount and ivAdsStar.
            TextView txtAdsCount = findViewById(R.id.txtAdsCount);
            // nextInt(500001) + 500000 gives a value from 500000 to 1000000 inclusive.
            txtAdsCount.setText("(" + (new Random().nextInt(500001) + 500000) + ")");
            if ((new Random().nextInt(100)) % 2 == 0) {
                ((ImageView) findViewById(R.id.ivAdsStar)).setImageResource(R.drawable.ads_star_4);
            } else ((ImageView) findViewById(R.id.ivAdsStar)).setImageResource(R.drawable.ads_star_5);
        }

        iconView = findViewById(R.id.ivAdsIcon);
        bannerView = findViewById(R.id.ivAdsBanner);

        closeView = findViewById(R.id.ivAdsClose);
        infoButton = findViewById(R.id.ivAdsInfo);

        policyView = findViewById(R.id.txtAdsPolicy);
        appNameView = findViewById(R.id.txtAdsAppName);
        descriptionView = findViewById(R.id.txtAdsDescription);

        if (showAdsCount) {
            // For a draw of 42 the name reads "Name (420K)".
            appNameView.setText(appName + " (" + (new Random().nextInt(100)) + "0K)");
        } else appNameView.setText(appName);
        descriptionView.setText(description);

        // The bitmaps come from the static fields set by show() before the activity was started.
        bannerView.setImageBitmap(bannerBitmap);
        iconView.setImageBitmap(iconBitmap);

        // Hides the policy link again after two seconds
        hideTimer = new CountDownTimer(2000,1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                // The flag check keeps this from acting when the user already hid the policy text
                // by hand.
                if(policyVisible){
                    policyVisible = false;
                    policyView.setVisibility(View.GONE);
                }
            }
        };

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the info icon again while the text is showing hides it at once and stops
                // the pending auto-hide.
                if(policyView.getVisibility() == View.VISIBLE){
                    policyVisible = false;
                    policyView.setVisibility(View.GONE);
                    hideTimer.cancel();
                } else {
                    policyView.setVisibility(View.VISIBLE);
                    policyVisible = true;
                    hideTimer.start();
                }
            }
        });

        policyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://policy-info.example/")));
            }
        });

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                resetAds();
                finish();
            }
        });

        findViewById(R.id.txtAdsInstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // installLink is the chosen ad's application_link; an empty or unhandled link
                    // raises ActivityNotFoundException.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(installLink)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(PublisherInterstitial.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Resetting here as well covers exits that skip the close button, such as the system
        // finishing the activity.
        super.onDestroy();
        resetAds();
        if(dismissListener != null){
            dismissListener.onDismiss();
        }
    }
}
