package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' AdRequest: a request that carries nothing, since no ad network
 * is reached.
 */
public class AdRequest {
    /** The code that onAdFailedToLoad gets when no ad is served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /**
         * Builds an empty request; the SDK builder also takes keywords.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
