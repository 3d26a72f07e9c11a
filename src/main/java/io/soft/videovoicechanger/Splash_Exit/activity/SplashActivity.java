/*
 * Runs the start screen. It asks for storage permissions, loads an interstitial and fills a
 * three-column grid of listed apps. With network, loadContent requests a token, an ad list and app
 * links through AppListLoader and AdListLoader, which answer through onAppsLoaded and onAdsLoaded.
 * Without network, it parses the JSON kept in AppConfig preferences. Results go into static lists
 * on AppConfig and PublisherInterstitial. A NetworkChangeReceiver is registered in onResume and
 * unregistered in onPause. The start button opens SplashActivity2 for a result, and this screen
 * closes when that result is RESULT_OK.
 */
package io.soft.videovoicechanger.Splash_Exit.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Splash_Exit.adapter.AppListAdapter;
import io.soft.videovoicechanger.Splash_Exit.utils.AppConfig;
import io.soft.videovoicechanger.Splash_Exit.utils.TokenRequestTask;
import io.soft.videovoicechanger.Splash_Exit.model.AppInfo;
import io.soft.videovoicechanger.Splash_Exit.loader.AppListLoader;
import io.soft.videovoicechanger.Splash_Exit.loader.AppListLoader.AppListCallback;
import io.soft.videovoicechanger.Splash_Exit.pubads.AdItem;
import io.soft.videovoicechanger.Splash_Exit.pubads.AdListLoader;
import io.soft.videovoicechanger.Splash_Exit.pubads.AdListLoader.AdListCallback;
import io.soft.videovoicechanger.Splash_Exit.pubads.PublisherInterstitial;
import io.soft.videovoicechanger.Splash_Exit.receiver.NetworkChangeReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, AppListCallback,AdListCallback {

    /**
     * A new instance is created in each onResume and unregistered in onPause.
     */
    private NetworkChangeReceiver networkReceiver;

    /**
     * A vertical grid with three columns. It must exist before the first showAppList call, which
     * attaches it.
     */
    private GridLayoutManager gridLayoutManager;
    private LinearLayout startLayout;
    private AppListLoader appDataFetcher;
    private LinearLayout privacyPolicyLayout;
    private RecyclerView appList;
    /**
     * Null until the first list arrives. Later lists go through updateAppList instead of a new
     * adapter.
     */
    private AppListAdapter appListAdapter;
    private InterstitialAd interstitialAd;

    private AdListLoader adParser;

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
     * Adds the permission to list when running on API 23 or above and it is not granted. It
     * returns false only when the permission was added and shouldShowRequestPermissionRationale is
     * false. In every other case it returns true, including when already granted or on older APIs.
     */
    private boolean collectMissingPermission(List<String> list, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            list.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        super.onActivityResult(requestCode, resultCode, data);
        // 1010 is the request code used in onClick for SplashActivity2. When that result comes
        // back with RESULT_OK, this screen closes too.
        if (resultCode == RESULT_OK && requestCode == 1010) {
            finish();
        }
    }


    /**
     * Displays list of app in Activity
     *
     * @param appList : List of Available Apps
     */
    private void showAppList(final ArrayList<AppInfo> appList) {
        // Makes the grid visible on each call. The first call builds the adapter and attaches
        // gridLayoutManager; later calls hand the new list to updateAppList.
        this.appList.setVisibility(View.VISIBLE);
        if (appListAdapter == null) {
            appListAdapter = new AppListAdapter(this, appList);
            this.appList.setLayoutManager(gridLayoutManager);
            this.appList.setAdapter(appListAdapter);
        } else {
            appListAdapter.updateAppList(appList);
        }
    }


    /**
     * The flag picks one of two endpoint paths and is passed back to onAppsLoaded. That callback
     * stores promotional results as the exit list and the rest as the splash list.
     */
    private void fetchLinks(boolean isPromotional) {
        if (isPromotional) {
            appDataFetcher.requestConfig(this, "app_link/tools_exit/", isPromotional);
        } else {
            appDataFetcher.requestConfig(this, "forward/maplestudio", isPromotional);
        }
    }


    /**
     * Collects the missing read and write storage permissions and requests them together with code
     * 111, which onRequestPermissionsResult handles. Nothing is requested when both are already
     * granted.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permissionsDeniedList = "";
            List<String> permissionsList = new ArrayList<>();

            if (!collectMissingPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissionsDeniedList += "Read Storage";
            }

            if (!collectMissingPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionsDeniedList += "Write Storage";
            }

            if (permissionsList.size() > 0) {
                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), 111);
            }
        }
    }

    /**
     * method to initialize view components
     */
    private void initViews() {
        startLayout = findViewById(R.id.llStart);
        startLayout.setOnClickListener(this);
        privacyPolicyLayout = findViewById(R.id.llPrivacyPolicy);
        privacyPolicyLayout.setOnClickListener(this);

        appList = (RecyclerView)  findViewById(R.id.rvAppList);
        ShimmerFrameLayout container =  findViewById(R.id.shimmer_view_container);
        // Both shimmer placeholders start animating as soon as the views are found.
        container.startShimmer();
        ShimmerFrameLayout container1 =  findViewById(R.id.shimmer_view_container1);
        container1.startShimmer();
    }

    /**
     * fetch app token when none is stored
     */
    private void fetchAppToken() {
        // TokenRequestTask runs only when no token preference exists, with the app name as its
        // argument.
        if (!AppConfig.hasPreference(this, "token")) {
            new TokenRequestTask(this).execute(getResources().getString(R.string.app_name));
        }
    }

    /**
     * load cached splash data
     */
    private void loadCachedSplashData() {
        // Offline fallback that reads splash_json from preferences. Non-empty ac_link and
        // privacy_link override AppConfig's static values. data is parsed into splashAppList, and
        // an empty array gives an empty list. A missing data key or malformed JSON throws
        // JSONException, which is printed. Links already assigned stay set, and the grid is left
        // untouched.
        String json = AppConfig.getPreference(this, "splash_json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    AppConfig.acLink = jsonObject.optString("ac_link");
                }
                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    AppConfig.privacyLink = jsonObject.optString("privacy_link");
                }
                JSONArray data = jsonObject.getJSONArray("data");
                if (data.length() == 0) {
                    AppConfig.splashAppList = new ArrayList<>();
                } else {
                    AppConfig.splashAppList = appDataFetcher.parseApps(data);
                }
                showAppList(AppConfig.splashAppList);
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    /**
     * Load interstitial ad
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
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void loadNativeAds() {
        // Asks AdListLoader for the ad list using AppConfig.adsRequestKey. The result comes back
        // through onAdsLoaded.
        adParser.requestAds(this, AppConfig.adsRequestKey);
    }

    /**
     * Offline fallback for ads. ads_json is used only when status is true and data is non-empty;
     * otherwise PublisherInterstitial.adList keeps its current value. A missing status key throws
     * and is caught below.
     */
    private void loadCachedAdsData() {
        String data = AppConfig.getPreference(this, "ads_json");
        JSONArray jsonArray = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.getBoolean("status")) {
                    jsonArray = jsonObject.getJSONArray("data");
                    if (jsonArray.length() != 0) {
                        ArrayList<AdItem> adList = this.adParser.parseAds(jsonArray);
                        // A null parse result is replaced with an empty list before it is stored.
                        if (adList == null) {
                            adList = new ArrayList<>();
                        }
                        PublisherInterstitial.adList = adList;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onAdsLoaded(ArrayList<AdItem> adList) {
        ArrayList<AdItem> ads;

        // A null or empty result becomes a new empty list, so this callback never stores null in
        // PublisherInterstitial.adList.
        if (adList == null || adList.size() <= 0) {
            ads = new ArrayList<>();

        } else {

            ads = adList;

        }
        PublisherInterstitial.adList = ads;
    }

    @Override
    public void onAppsLoaded(ArrayList<AppInfo> appList, boolean isPromotional) {
        // Promotional results fill exitAppList only. Other results replace splashAppList and are
        // shown. In both cases null becomes an empty list.
        if (isPromotional) {
            AppConfig.exitAppList = appList == null ? new ArrayList<AppInfo>() : appList;
        } else {
            AppConfig.splashAppList = appList == null ? new ArrayList<AppInfo>() : appList;
            showAppList(AppConfig.splashAppList);
        }
    }


    /**
     * Load all contents like Ads, shortcut links etc
     */
    public void loadContent() {
        // Online, it requests the token, the ads and the splash links, and a splash list already
        // held in AppConfig is shown at once. The exit list is requested only when it is empty.
        // Offline, it reads both cached JSON blocks instead.
        if (AppConfig.isNetworkAvailable(this)) {
            fetchAppToken();
            loadNativeAds();
            fetchLinks(false);
            if (AppConfig.splashAppList.size() > 0) {
                showAppList(AppConfig.splashAppList);
            } else {
                fetchLinks(false);
            }
            if (AppConfig.exitAppList.size() <= 0) {
                fetchLinks(true);
            }
        } else {
            loadCachedAdsData();
            loadCachedSplashData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The permission request, interstitial load and loader creation come before initViews.
        // gridLayoutManager is created last, but before any loader callback can reach showAppList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashm);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions();
        }

        initInterstitialAd(this);
        loadInterstitialAd();

        adParser = new AdListLoader();


        appDataFetcher = new AppListLoader();


        initViews();

        gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume.
        unregisterReceiver(networkReceiver);
    }

    /**
     * The empty body makes the back press do nothing on this screen.
     */
    public void onBackPressed() {
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 111) {
            Map<String, Integer> perms = new HashMap<>();
            perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            // Request codes other than 111 go to the superclass.
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume builds a new receiver and passes this activity to it.
        networkReceiver=new NetworkChangeReceiver(SplashActivity.this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.llPrivacyPolicy:

                // Opens WebActivity with no extras.
                startActivity(new Intent(this, WebActivity.class));

                break;
            case R.id.llStart:
                // Request code 1010 is matched in onActivityResult. The interstitial is shown
                // after the next screen starts, and only if it has already loaded.
                startActivityForResult(new Intent(this, SplashActivity2.class), 1010);

                showInterstitialAd();

                break;
        }
    }
}
