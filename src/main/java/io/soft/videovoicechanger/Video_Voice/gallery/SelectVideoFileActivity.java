/*
 * Lists videos to pick from in two tabs, a video list and a file manager, using a ViewPager and
 * SlidingTabLayout. It also shows an AdMob native ad and a Facebook interstitial. openTrimmer
 * starts Video_TrimActivity with request code 1023. When that screen returns RESULT_OK, this one
 * returns RESULT_OK too and finishes, so the chain closes back to its own caller. A full wake lock
 * is taken in onResume and released in onPause, keeping the screen on only while this activity is
 * in front. The interstitial is rebuilt and requested on every resume.
 */
package io.soft.videovoicechanger.Video_Voice.gallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Video_Voice.Activity.Video_TrimActivity;
import io.soft.videovoicechanger.Video_Voice.gallery.filemanager.FileManagerFragment;

import java.util.List;

public class SelectVideoFileActivity extends AppCompatActivity {
    SlidingTabLayout tabLayout;
    /**
     * The order must match getItem: index 0 is the video list and index 1 is the file manager.
     */
    CharSequence[] tabTitles = {"Videos", "FileManager"};
    ViewPager viewPager;
    ImageView backButton;
    /**
     * Created in onCreate, before onResume first calls acquire on it.
     */
    private PowerManager.WakeLock wakeLock;

    private InterstitialAd fbInterstitial;

    private void initFbInterstitial(Context context) {
        // Each call replaces the previous interstitial with a new object. All of its listener
        // callbacks are empty.
        fbInterstitial = new InterstitialAd(this, context.getResources().getString(R.string.fb_inter));
        fbInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {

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

    /**
     * The views are bound first, because the getters below return what was bound. ad_content_small
     * must hold TextViews for the headline, body, call to action and advertiser.
     */
    private void populateNativeAd(NativeContentAd contentAd, NativeContentAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setImageView(adView.findViewById(R.id.contentad_image));
        adView.setBodyView(adView.findViewById(R.id.contentad_body));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
        adView.setLogoView(adView.findViewById(R.id.contentad_logo));
        adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(contentAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(contentAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(contentAd.getAdvertiser());

        // Only the first image is shown. If the list is empty, the image view keeps whatever it
        // had.
        List<NativeAd.Image> images = contentAd.getImages();

        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }
        NativeAd.Image logoImage = contentAd.getLogo();

        // INVISIBLE hides the logo but keeps its space in the layout.
        if (logoImage == null) {
            adView.getLogoView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
            adView.getLogoView().setVisibility(View.VISIBLE);
        }
        // Registers the ad with its view last, after every child view is filled.
        adView.setNativeAd(contentAd);
    }

    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getString(R.string.admonb_native));

        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {

                // Each loaded ad replaces whatever the placeholder held, because removeAllViews
                // runs before the new view is added.
                FrameLayout frameLayout = SelectVideoFileActivity.this.findViewById(R.id.fl_adplaceholder);
                NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.ad_content_small, null);
                populateNativeAd(contentAd, adView);
                frameLayout.removeAllViews();
                frameLayout.addView(adView);
            }
        });
        // The ad's video starts with sound on.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(false).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        // A failed load is only logged, and the placeholder stays as it was.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("dev", "Failed to load native ad:: " + errorCode);
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    // Load interstitial
    private void loadFbInterstitial() {
        // onResume builds a new object just before calling this, so the isAdLoaded check is false
        // there and a load is requested.
        if (fbInterstitial != null && !fbInterstitial.isAdLoaded()) {
            fbInterstitial.loadAd();
        }
    }

    /**
     * Passes the path under "path", the key Video_TrimActivity reads, with request code 1023. This
     * screen stays until the trimmer returns RESULT_OK, which onActivityResult handles.
     */
    public void openTrimmer(String videoPath) {

        Intent intent = new Intent(this, Video_TrimActivity.class);

        Bundle extras = new Bundle();
        extras.putString("path", videoPath);

        intent.putExtras(extras);
        startActivityForResult(intent, 1023);

        // Called right after the trimmer is launched, so a loaded ad appears on top of it.
        showFbInterstitial();
    }


    void setupViews() {
        // tabLayout must already be assigned; onCreate sets it before calling this method.
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return SelectVideoFileActivity.this.getResources().getColor(R.color.colorPrimary);
            }

            @Override
            public int getDividerColor(int position) {
                return SelectVideoFileActivity.this.getResources().getColor(R.color.line_color);
            }
        });
        this.viewPager = findViewById(R.id.pager);
        this.viewPager.setAdapter(new VideoPagerAdapter(getSupportFragmentManager()));
        // The tabs are built from the pager's adapter, so the adapter is set first.
        this.tabLayout.setViewPager(this.viewPager);
        this.backButton = findViewById(R.id.btnBack);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectVideoFileActivity.this.onBackPressed();
            }
        });
    }


    //Show fbInterstitial
    public void showFbInterstitial() {
        if (fbInterstitial != null && fbInterstitial.isAdLoaded()) {
            fbInterstitial.show();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1023 is the request code used in openTrimmer.
        if (resultCode == RESULT_OK && requestCode == 1023) {
            // Forwards the trimmer's success to this screen's own caller, so both screens close.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_select_videofile);
        loadNativeAd();

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and keyboard on while held.
        wakeLock = pm.newWakeLock((PowerManager.FULL_WAKE_LOCK), "DoNjfdhotDimScreen");
        this.tabLayout = findViewById(R.id.sliding_tabs);
        // Set before setupViews attaches the pager and the tabs are created.
        this.tabLayout.setDistributeEvenly(true);
        setupViews();


    }

    @Override
    protected void onPause() {
        // Released on every pause to balance the acquire in onResume.
        this.wakeLock.release();
        super.onPause();
    }

    @Override
    protected void onResume() {
        this.wakeLock.acquire();
        super.onResume();

        // A new interstitial is built and requested on each resume, including returns from the
        // trimmer.
        initFbInterstitial(this);
        loadFbInterstitial();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    /**
     * pageCount, the getItem cases and tabTitles all hold two entries. The default null is never
     * reached for positions below getCount.
     */
    public class VideoPagerAdapter extends FragmentPagerAdapter {
        final int pageCount = 2;

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged,
            // so its fragments are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Each fragment receives the application context, not this activity.
                    return VideosFragment.newInstance(position, SelectVideoFileActivity.this.getApplicationContext());
                case 1:
                    return FileManagerFragment.newInstance(position, SelectVideoFileActivity.this.getApplicationContext());
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return SelectVideoFileActivity.this.tabTitles[position];
        }
    }
}
