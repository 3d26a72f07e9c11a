/*
 * Holds one ad entry built by AdListLoader.parseAds and read by PublisherInterstitial when it
 * fills its screen. Setters only store values, so fields stay null until parseAds sets them.
 */
package io.soft.videovoicechanger.Splash_Exit.pubads;

public class AdItem {

        private String applicationName;
        private String applicationLink;
        private String iconLink;
        /**
         * Holds a full URL, because parseAds prefixes the server's "banner" value with
         * AppConfig.imageBaseUrl, while iconLink is kept as sent.
         */
        private String bannerLink;
        private String description;

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setApplicationLink(String applicationLink) {
        this.applicationLink = applicationLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    public void setBannerLink(String bannerLink) {
        this.bannerLink = bannerLink;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getApplicationName() {
        return applicationName;
    }

    public String getApplicationLink() {
        return applicationLink;
    }

    public String getIconLink() {
        return iconLink;
    }

    public String getBannerLink() {
        return bannerLink;
    }

    public String getDescription() {
        return description;
    }
}
