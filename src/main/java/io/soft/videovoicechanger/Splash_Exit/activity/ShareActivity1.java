/*
 * Shows the finished video and lets the user open it or share it. The video path comes from
 * FfmpegUtils.tempPath, and Glide draws a thumbnail from it. onCreate sets a fullscreen layout and
 * requests a native content ad and an interstitial. It then reads the path before initViews runs,
 * because setupShareImage needs videoPath. A background thread raises a shared progress counter
 * from 0 to 100 and posts each step to the UI thread through the handler; at 100 the saved message
 * appears and homeIcon is made visible. Back and home both open SplashActivity2, finish this
 * screen and then show the interstitial if one has loaded.
 */
package io.soft.videovoicechanger.Splash_Exit.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Video_Voice.util.FfmpegUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class ShareActivity1 extends AppCompatActivity implements View.OnClickListener {
    private ImageView shareImage;
    private ProgressBar progressBar;
    /**
     * Step counter shared by the worker thread in startProgressThread, which raises it, and the
     * posted UI runnables, which read it. It runs from 0 to 100.
     */
    private int progress = 0;
    /**
     * Built while the activity is being constructed on the main thread, so runnables posted to it
     * run where views may be changed.
     */
    private Handler handler = new Handler();
    private TextView saveText;
    /**
     * Set only by getIntentData. When it is null, no thumbnail or click action is set and shares
     * carry text only.
     */
    private String videoPath;
    private ImageView moreIcon, twitterIcon, instaIcon, facebookIcon,
            whatsappIcon, homeIcon;
    private InterstitialAd interstitialAd;

    /**
     * Initialize the interstitial ad.
     */
    private void initInterstitialAd(Context context) {
        // Create the InterstitialAd and set the adUnitId.
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));
        // Only onAdClosed() adds behaviour here: each call to it starts a fresh load through
        // loadInterstitialAd().
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

                loadInterstitialAd();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * Registers each asset view by id before reading it back through the getters. The casts
     * therefore depend on ad_content_big holding TextViews and ImageViews under these ids.
     * setNativeAd is called only after every asset has been filled.
     */
    private void populateNativeAd(NativeContentAd nativeAd, NativeContentAdView view) {
        // Set the ad asset views.
        view.setHeadlineView(view.findViewById(R.id.contentad_headline));
        view.setImageView(view.findViewById(R.id.contentad_image));
        view.setBodyView(view.findViewById(R.id.contentad_body));
        view.setCallToActionView(view.findViewById(R.id.contentad_call_to_action));
        view.setLogoView(view.findViewById(R.id.contentad_logo));
        view.setAdvertiserView(view.findViewById(R.id.contentad_advertiser));

        ((TextView) view.getHeadlineView()).setText(nativeAd.getHeadline());

        ((TextView) view.getBodyView()).setText(nativeAd.getBody());
        ((TextView) view.getCallToActionView()).setText(nativeAd.getCallToAction());
        ((TextView) view.getAdvertiserView()).setText(nativeAd.getAdvertiser());

        List<NativeAd.Image> images = nativeAd.getImages();

        // Only the first image is shown. With an empty list, the image view keeps whatever it
        // already had.
        if (images.size() > 0) {
            ((ImageView) view.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        NativeAd.Image logoImage = nativeAd.getLogo();

        // A missing logo is hidden with INVISIBLE, which keeps its space in the layout, unlike
        // GONE.
        if (logoImage == null) {
            view.getLogoView().setVisibility(View.INVISIBLE);

        } else {
            ((ImageView) view.getLogoView()).setImageDrawable(logoImage.getDrawable());
            view.getLogoView().setVisibility(View.VISIBLE);
        }
        view.setNativeAd(nativeAd);
    }

    private void getIntentData() {
        // The path is read from a static field of FfmpegUtils, not from the intent that started
        // this activity.
        videoPath = FfmpegUtils.tempPath;
        Log.i("jj", "getIntentData: " + videoPath);

    }

    /**
     * Looks up the views and sends clicks on home, ivMore and the four app icons to onClick. It
     * ends by starting the thumbnail and the progress animation, so videoPath must already be set.
     */
    private void initViews() {
        homeIcon = findViewById(R.id.icHome);
        homeIcon.setOnClickListener(this);
        shareImage = findViewById(R.id.main_share_image);
        progressBar = findViewById(R.id.progressBar);
        saveText = findViewById(R.id.txt_save);

        moreIcon = findViewById(R.id.ivMore);
        moreIcon.setOnClickListener(this);

        facebookIcon = findViewById(R.id.ivFacebook);
        facebookIcon.setOnClickListener(this);

        twitterIcon = findViewById(R.id.ivTwitter);
        twitterIcon.setOnClickListener(this);

        instaIcon = findViewById(R.id.ivInsta);
        instaIcon.setOnClickListener(this);

        whatsappIcon = findViewById(R.id.ivWhatsapp);
        whatsappIcon.setOnClickListener(this);



        setupShareImage();
        startProgressThread();

    }

    private void setupShareImage() {
        if (videoPath != null) {
            // Glide loads a frame from the video file. Disk and memory caches are skipped so an
            // image cached for an earlier file at the same path is not reused.
            Glide.with(this).load(videoPath).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(this.shareImage);
            shareImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            // Allow passing a file:// Uri to the video player.
                            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                            m.invoke(null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(ShareActivity1.this.videoPath)), "video/*");
                    ShareActivity1.this.startActivity(intent);
                }
            });
        }
    }


    /**
     * Runs 100 steps of about 30 ms, so the bar fills in roughly 3 seconds. The worker increments
     * progress before sleeping and posts one runnable per step. Each runnable reads the field when
     * it runs, not the value it had when posted.
     */
    private void startProgressThread() {
        new Thread(new Runnable() {
            public void run() {
                while (ShareActivity1.this.progress < 100) {
                    ShareActivity1.this.progress = ShareActivity1.this.progress + 1;
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    ShareActivity1.this.handler.post(new Runnable() {
                        public void run() {
                            ShareActivity1.this.progressBar.setProgress(ShareActivity1.this.progress);
                            // Once a runnable sees 100, it replaces the text and shows homeIcon.
                            if (ShareActivity1.this.progress == 100) {
                                ShareActivity1.this.saveText.setText(null);
                                ShareActivity1.this.saveText.setText("Video Has Been Saved.");
                                ShareActivity1.this.homeIcon.setVisibility(View.VISIBLE);

                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Does nothing until initInterstitialAd has created the ad. It is also called from onAdClosed,
     * so a new ad loads after each display.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null) {
            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();

            // Begin loading your interstitial.
            interstitialAd.loadAd(adRequest);
        }
    }

    private void showInterstitialAd() {
        // show() runs only when isLoaded() returns true. Otherwise the call does nothing.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Requests one content-format native ad. When it arrives, it is inflated from ad_content_big,
     * filled by populateNativeAd and placed in fl_adplaceholder.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admonb_native));
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd nativeAd) {
                FrameLayout frameLayout =
                        findViewById(R.id.fl_adplaceholder);

                // Inflated with a null parent. It is attached just below, after removeAllViews, so
                // repeated loads do not stack.
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_content_big, null);
                populateNativeAd(nativeAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });

        // Video assets in the ad start with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Failures are only logged, and the placeholder keeps its current contents.
                Log.e("kelda", "Failed to load native ad:: " +errorCode);
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Navigation happens first, then the interstitial is tried. If none has loaded, only the
     * navigation takes place.
     */
    public void onBackPressed() {
        startActivity(new Intent(this, SplashActivity2.class));
        finish();
        showInterstitialAd();
    }

    /**
     * The share intent is built on every click, including icHome, where it goes unused. Each app
     * case narrows it with setPackage. ivMore sends it unrestricted through a chooser. Without a
     * video path it carries the text alone.
     */
    public void onClick(View view) {

        // Allow passing a file:// Uri to the sharing apps.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // The text extra joins the app name with a store listing address built from
        // getPackageName().
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : " + "https://play.google.com/store/apps/details?id=" + getPackageName());
        if (videoPath != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoPath)));
        }
        String errorMsg = "";
        switch (view.getId()) {

            // Goes through onBackPressed, so home and back behave the same.
            case R.id.icHome:
                onBackPressed();
                break;

            // Each app case pins the intent to one package. If that app is missing, startActivity
            // throws and errorMsg is shown as a long toast.
            case R.id.ivFacebook:
                errorMsg = "Facebook doesn't installed";
                try {
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
                    return;

                }
                break;

            case R.id.ivInsta:
                errorMsg = "Instagram doesn't installed";
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
                    return;
                }
                break;

            case R.id.ivMore:
                // The only case without a try: the chooser lists every app that matches the
                // intent.
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                break;

            case R.id.ivTwitter:
                errorMsg = "Twitter doesn't installed";
                try {
                    shareIntent.setPackage("com.twitter.android");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
                    return;
                }
                break;

            case R.id.ivWhatsapp:
                errorMsg = "WhatsApp doesn't installed";
                try {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (Exception e) {
                    Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
                    return;
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView adds content, so the title and
        // fullscreen setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share1);
        loadNativeAd();
        initInterstitialAd(this);
        loadInterstitialAd();
        // Must run before initViews, which reads videoPath to set up the thumbnail.
        getIntentData();
        initViews();
    }
}
