package com.google.android.gms.ads;

/**
 * Stands in for Google Mobile Ads' VideoOptions: native ads here hold no video, so the options are
 * not kept.
 */
public class VideoOptions {
    public static class Builder {
        /** Whether videos start muted. */
        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
