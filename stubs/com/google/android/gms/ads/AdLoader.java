package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;

/**
 * Stands in for Google Mobile Ads' AdLoader for native content ads. There is no ad network: each
 * load answers onAdFailedToLoad(ERROR_CODE_NO_FILL) on the main thread, unless a test set
 * testContentAd, which is then handed to the content-ad listener.
 */
public class AdLoader {
    /** Set by tests only: the ad that loads deliver instead of answering "no ad". */
    public static NativeContentAd testContentAd;

    private final NativeContentAd.OnContentAdLoadedListener contentAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        contentAdListener = builder.contentAdListener;
        adListener = builder.adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (testContentAd != null) {
                    contentAdListener.onContentAdLoaded(testContentAd);
                } else {
                    adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        private NativeContentAd.OnContentAdLoadedListener contentAdListener;
        private AdListener adListener = new AdListener();

        /**
         * The context and ad unit id are ignored, so no ad is requested anywhere.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentAdListener = listener;
            return this;
        }

        /**
         * The options are dropped and have no effect on what loadAd delivers.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
