/*
 * Exit screen that shows a grid of promoted apps with Yes, No and rate-us controls, in fullscreen.
 * onCreate builds an AdMob interstitial, starts loading it, creates the AppListLoader and binds
 * the views. The app list arrives in one of two ways: through the AppListCallback onAppsLoaded
 * after requestConfig, or from the stored "exit_json" preference parsed in loadConfig. Both routes
 * write the static AppConfig.exitAppList and end in showApps. Yes shows the interstitial if one is
 * ready, then the thank-you dialog. A NetworkChangeReceiver is registered in onResume and
 * unregistered in onPause.
 */
package io.soft.videovoicechanger.Splash_Exit.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Splash_Exit.adapter.AppListAdapter;
import io.soft.videovoicechanger.Splash_Exit.utils.AppConfig;
import io.soft.videovoicechanger.Splash_Exit.model.AppInfo;
import io.soft.videovoicechanger.Splash_Exit.loader.AppListLoader;
import io.soft.videovoicechanger.Splash_Exit.receiver.NetworkChangeReceiver;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExitActivity extends AppCompatActivity implements View.OnClickListener, AppListLoader.AppListCallback {
    /**
     * Null until initInterstitialAd runs in onCreate. Closing the ad is what opens the thank-you
     * dialog on the Yes path.
     */
    private InterstitialAd interstitialAd;

    private TextView yesText;
    private TextView noText;

    private LinearLayout rateUsLayout;

    private RecyclerView appList;
    /**
     * Assigned in onCreate after initViews. showApps attaches it only when it first creates the
     * adapter, so it must be set before the first showApps call.
     */
    private GridLayoutManager layoutManager;
    /**
     * Created lazily by the first showApps call. Later calls keep this instance and pass the new
     * list through updateAppList.
     */
    private AppListAdapter adapter;

    /**
     * Serves both the network request (requestConfig) and the offline parse (parseApps). Created
     * in onCreate before any load path can run.
     */
    private AppListLoader dataRepository;

    /**
     * A new instance is made on every onResume, so the receiver unregistered in onPause is always
     * the one the preceding onResume registered.
     */
    private NetworkChangeReceiver networkReceiver;

    /**
     * Only builds the ad and its listener. loadInterstitialAd does the loading and is a no-op until
     * this has run, hence the order in onCreate.
     */
    private void initInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_inter));

        // Of these callbacks, only onAdClosed adds behaviour. The others just call the superclass.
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

                // The dialog opens only after the ad is dismissed, so on the Yes path the user
                // sees the ad first.
                showThankYouDialog();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
    }

    /**
     * Makes the list visible on every call, even for an empty list. The first call wires the
     * adapter and grid manager, and later calls only refresh the data.
     */
    private void showApps(ArrayList<AppInfo> apps) {
        appList.setVisibility(View.VISIBLE);

        if (adapter == null) {
            adapter = new AppListAdapter(ExitActivity.this, apps);
            appList.setLayoutManager(layoutManager);
            appList.setAdapter(adapter);
        } else {
            adapter.updateAppList(apps);
        }
    }

    // Requests either the exit app list or the forward link
    private void openLink(boolean isAppsLink) {

        // isAppsLink is passed through to requestConfig so that onAppsLoaded can tell which
        // request answered. Only results for true are stored and shown.
        if (isAppsLink)
            dataRepository.requestConfig(ExitActivity.this, "app_link/tools_exit/", isAppsLink);
        else

            dataRepository.requestConfig(ExitActivity.this, "forward/sampleshop", isAppsLink);
    }

    private void initViews() {
        appList = findViewById(R.id.rvAppList);

        yesText = findViewById(R.id.txtYes);
        yesText.setOnClickListener(this);

        noText = findViewById(R.id.txtNo);
        noText.setOnClickListener(this);

        rateUsLayout = findViewById(R.id.llRateUs);
        rateUsLayout.setOnClickListener(this);

        // The shimmer is started here, and nothing in this class stops it.
        ShimmerFrameLayout shimmerFrameLayout =
                findViewById(R.id.shimmer_view_container);
        shimmerFrameLayout.startShimmer();
    }

    /**
     * Offline route. If the preference is missing or empty, nothing changes and nothing is shown.
     */
    private void loadConfig() {

        String jsonString = AppConfig.getPreference(this, "exit_json");

        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray jArr;

                // optString returns an empty string for an absent key, so the isEmpty test is what
                // keeps an existing AppConfig.acLink. For example, {"ac_link":""} leaves it
                // unchanged.
                if (jsonObject.optString("ac_link") != null && !TextUtils.isEmpty(jsonObject.optString("ac_link"))) {
                    AppConfig.acLink = jsonObject.optString("ac_link");
                }

                if (jsonObject.optString("privacy_link") != null && !TextUtils.isEmpty(jsonObject.optString("privacy_link"))) {
                    AppConfig.privacyLink = jsonObject.optString("privacy_link");
                }

                // Throws if "data" is absent or not an array. The catch then skips the list update
                // and showApps, but acLink and privacyLink may already have been replaced.
                jArr = jsonObject.getJSONArray("data");

                // An empty array yields a fresh empty list without calling parseApps.
                if (jArr.length() != 0) {
                    AppConfig.exitAppList = dataRepository.parseApps(jArr);
                } else {
                    AppConfig.exitAppList = new ArrayList<>();
                }

                showApps(AppConfig.exitAppList);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The empty body means the back key does nothing here. The screen is left only through Yes or
     * No.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txtYes) {
            showAdThenDialog();
        } else if (v.getId() == R.id.txtNo) {
            // Returns RESULT_OK with no data Intent, unlike the thank-you dialog's button, which
            // adds "isExit" set to true.
            setResult(RESULT_OK);
            finish();
        } else if (v.getId() == R.id.llRateUs) {
            openPlayStore();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before setContentView so the first layout is already drawn without the status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_exit);

        initInterstitialAd(this);
        // Loading starts at creation so the ad has time to be ready before Yes is tapped.
        loadInterstitialAd();

        dataRepository = new AppListLoader();
        initViews();
        // Three columns, scrolling vertically, not reversed.
        layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);

    }

    /**
     * When isNetworkAvailable is true, the list is requested through openLink and any list already
     * in AppConfig is shown. Otherwise loadConfig parses the stored "exit_json".
     */
    public void loadExitData() {
        if (AppConfig.isNetworkAvailable(this)) {
            openLink(true);

            if (AppConfig.exitAppList.size() > 0) {
                showApps(AppConfig.exitAppList);
            } else {
                openLink(true);
            }
        } else {
            loadConfig();
        }
    }

    public void openPlayStore() {
        // A market: URI built from this app's own package name, which opens its store listing.
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
            return;
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppInfo> appList, boolean isAppsLink) {
        // Results for the other link (isAppsLink false) are ignored here.
        if (isAppsLink) {
            // Null becomes an empty list, so later size() calls on AppConfig.exitAppList do not fail
            // on a value stored here.
            AppConfig.exitAppList = appList == null ? new ArrayList<AppInfo>() : appList;
            showApps(AppConfig.exitAppList);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. The receiver only listens while the activity is
        // in the foreground.
        unregisterReceiver(networkReceiver);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is given this activity.
        networkReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void showThankYouDialog() {
        // Theme_Translucent lets the activity show behind the dialog.
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Multiplying by 1.0 keeps the full screen size, so a 1080x1920 display gives a 1080 by
        // 1920 dialog.
        int height = (int) (metrics.heightPixels * 1.0);
        int width = (int) (metrics.widthPixels * 1.0);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setContentView(R.layout.thank_you_dialog);
        dialog.getWindow().setLayout(width, height);
        // Outside touches can cancel the dialog, but it fills the screen.
        dialog.setCanceledOnTouchOutside(true);

        // Swallow the back key while the dialog is shown
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // Dismissed before finish so the dialog's window is closed before the activity ends.
        dialog.findViewById(R.id.final_yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isExit", true);
                setResult(RESULT_OK, returnIntent);
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Does nothing if called before initInterstitialAd.
     */
    private void loadInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * When an ad exists and isLoaded() returns true, show() is called and the dialog waits for the
     * listener's onAdClosed() callback. Otherwise the dialog opens at once.
     */
    private void showAdThenDialog() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            showThankYouDialog();
        }
    }
}
