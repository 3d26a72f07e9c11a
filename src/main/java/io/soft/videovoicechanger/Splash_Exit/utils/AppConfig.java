/*
 * Holds shared static state for the promotion screens: the fixed server addresses and app id that
 * request paths are built from, two in-memory app lists, and helpers over the default
 * SharedPreferences where fetched answers are kept. Every save uses apply, so the disk write
 * happens in the background while readers in the same process see the new value at once.
 */
package io.soft.videovoicechanger.Splash_Exit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import io.soft.videovoicechanger.Splash_Exit.model.AppInfo;

/**
 * Promotion server addresses, the links and app lists it last sent, and the app's preferences
 * where its answers are kept.
 */
public class AppConfig {

    public static String appId = "videovoicechanger";
    // Lists are requested at baseUrl + type + "/" + appId
    public static String baseUrl = "http://api.promo-server.example/api/promotion.AppList/";
    public static String imageBaseUrl = "http://api.promo-server.example/images/";
    public static String adsRequestKey = "pub_ads";

    public static String acLink = "";
    public static String privacyLink = "http://api.promo-server.example/privacy.html";

    /**
     * Static and shared by every screen of the process; nothing here clears them.
     */
    public static ArrayList<AppInfo> splashAppList = new ArrayList<>();
    public static ArrayList<AppInfo> exitAppList = new ArrayList<>();

    public static void save(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static void save(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * True for any stored type under the key, not only strings.
     */
    public static boolean hasPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).contains(key);
    }

    /**
     * Empty text when the key was never saved.
     */
    public static String getPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is up, and that case counts as offline.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
