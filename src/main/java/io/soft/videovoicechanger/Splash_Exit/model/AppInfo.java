/*
 * Holds one promoted app as read by AppListLoader.parseApps from the keys application_name,
 * application_link and icon_link, each stored exactly as the server sent it.
 */
package io.soft.videovoicechanger.Splash_Exit.model;

public class AppInfo {

    private String applicationName;
    private String applicationLink;
    private String iconLink;

    public String getApplicationName() {
        return applicationName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public String getApplicationLink() {
        return applicationLink;
    }

    public void setApplicationLink(String applicationLink) {
        this.applicationLink = applicationLink;
    }

    public String getIconLink() {
        return iconLink;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }
}
