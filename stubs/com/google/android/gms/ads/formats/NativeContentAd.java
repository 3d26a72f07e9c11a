package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * Stands in for Google Mobile Ads' NativeContentAd: the assets of one content ad. With no ad
 * network, only a test makes one (see AdLoader.testContentAd).
 */
public class NativeContentAd extends NativeAd {
    private final CharSequence headline;
    private final CharSequence body;
    private final CharSequence callToAction;
    private final CharSequence advertiser;
    private final List<Image> images;
    private final Image logo;

    /**
     * Public here so tests can build an ad; the SDK class is abstract, and only the SDK makes
     * instances.
     */
    public NativeContentAd(CharSequence headline, CharSequence body, CharSequence callToAction,
                           CharSequence advertiser, List<Image> images, Image logo) {
        this.headline = headline;
        this.body = body;
        this.callToAction = callToAction;
        this.advertiser = advertiser;
        this.images = images;
        this.logo = logo;
    }

    public CharSequence getHeadline() {
        return headline;
    }

    public CharSequence getBody() {
        return body;
    }

    public CharSequence getCallToAction() {
        return callToAction;
    }

    public CharSequence getAdvertiser() {
        return advertiser;
    }

    public List<Image> getImages() {
        return images;
    }

    /** Null when the ad has no logo. */
    public Image getLogo() {
        return logo;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd contentAd);
    }
}
