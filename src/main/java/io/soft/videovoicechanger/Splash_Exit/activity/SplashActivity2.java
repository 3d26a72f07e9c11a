/*
 * Runs the home screen. onCreate prepares the folders and ffmpeg, builds the loader and the
 * three-column grid, and wires the two tiles. onResume registers a NetworkChangeReceiver whose
 * calls to onNetworkChanged either ask AppListLoader for the promoted list, answered through
 * onAppsLoaded, or parse the cached JSON. Both paths end in showAppList, which builds the adapter
 * on the first list and refreshes it after that. Back always goes through ExitActivity, and
 * onActivityResult finishes this screen when the exit is confirmed.
 */
package io.soft.videovoicechanger.Splash_Exit.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import io.soft.videovoicechanger.R;
import io.soft.videovoicechanger.Splash_Exit.adapter.AppListAdapter;
import io.soft.videovoicechanger.Splash_Exit.utils.AppConfig;
import io.soft.videovoicechanger.Splash_Exit.model.AppInfo;
import io.soft.videovoicechanger.Splash_Exit.loader.AppListLoader;
import io.soft.videovoicechanger.Splash_Exit.loader.AppListLoader.AppListCallback;
import io.soft.videovoicechanger.Splash_Exit.pubads.PublisherInterstitial;
import io.soft.videovoicechanger.Splash_Exit.receiver.NetworkChangeReceiver;
import io.soft.videovoicechanger.Video_Voice.gallery.SelectVideoFileActivity;
import io.soft.videovoicechanger.Video_Voice.util.FfmpegUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Home screen. It makes the app's folders, installs ffmpeg, shows promoted apps from the network or
 * from the cached splash_json2, and opens the video picker and My Creations. Back opens
 * ExitActivity.
 */
public class SplashActivity2 extends AppCompatActivity implements View.OnClickListener, AppListCallback {

    /**
     * Registered only between onResume and onPause; onPause relies on onResume having set it.
     */
    private NetworkChangeReceiver networkReceiver;

    /**
     * Made in onCreate, before onResume registers the receiver that leads to showAppList, so it is
     * always set when the grid is first attached.
     */
    private GridLayoutManager gridLayoutManager;
    private LinearLayout videoLayout;
    private LinearLayout myCreationLayout;
    /**
     * Fetches the remote list and parses the cached one; it is created in onCreate for the same
     * ordering reason.
     */
    private AppListLoader appDataFetcher;
    private RecyclerView appList;
    private AppListAdapter appListAdapter;

    /**
     * Displays list of app in Activity
     *
     * @param appList : List of Available Apps
     */
    private void showAppList(final ArrayList<AppInfo> appList) {
        // The adapter and layout manager are attached only once; later calls swap in the data.
        this.appList.setVisibility(View.VISIBLE);
        if (appListAdapter == null) {
            appListAdapter = new AppListAdapter(this, appList);
            this.appList.setLayoutManager(gridLayoutManager);
            this.appList.setAdapter(appListAdapter);
        } else {
            // Later lists, from the network or the cache, replace the adapter's list and redraw
            // every cell.
            appListAdapter.updateAppList(appList);
        }
    }

    /**
     * method to initialize view components
     */
    private void initViews() {
        videoLayout = findViewById(R.id.llVideo);
        videoLayout.setOnClickListener(this);
        myCreationLayout = findViewById(R.id.llMyCreation);
        myCreationLayout.setOnClickListener(this);

        appList = findViewById(R.id.rvAppList);
    }

    /**
     * load cached splash data
     */
    private void loadCachedSplashData() {
        // getPreference gives empty text when nothing was cached, so when offline before any
        // fetch, showAppList is never called.
        String json = AppConfig.getPreference(this, "splash_json2");
        if (!TextUtils.isEmpty(json)) {
            try {
                // getJSONArray throws when "data" is missing or not an array. The catch then
                // leaves the list unshown.
                ArrayList<AppInfo> apps = appDataFetcher.parseApps(new JSONObject(json).getJSONArray("data"));
                // A null from parseApps becomes an empty list, since the adapter reads the size of
                // whatever list it holds.
                showAppList(apps == null ? new ArrayList<AppInfo>() : apps);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAppsLoaded(ArrayList<AppInfo> appList, boolean isExitList) {
        // isExitList does not change what is shown; this screen has a single list.
        showAppList(appList == null ? new ArrayList<AppInfo>() : appList);
    }

    /**
     * Called by NetworkChangeReceiver: fetches the list when online (cached as splash_json2), reads
     * that cache when offline.
     */
    public void onNetworkChanged() {
        if (AppConfig.isNetworkAvailable(this)) {
            // This activity is passed as the AppListCallback, so the answer is shown through
            // onAppsLoaded.
            appDataFetcher.requestSplashConfig(this, "forward/maplestudio", true);
        } else {
            loadCachedSplashData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash2);

        // The trim and save jobs need the folders and the ffmpeg binary; nothing else makes them.
        FfmpegUtils.createFolders(this);
        FfmpegUtils.installFfmpeg(this);

        appDataFetcher = new AppListLoader();

        initViews();

        // Grid of 3 columns.
        gridLayoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1011 is ExitActivity, opened by back. Only its final Yes sends "isExit"; RESULT_OK here
        // also closes SplashActivity (its request 1010).
        if (requestCode == 1011 && data != null && data.getBooleanExtra("isExit", false)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes this screen directly; the answer from ExitActivity arrives in
        // onActivityResult under request 1011.
        startActivityForResult(new Intent(this, ExitActivity.class), 1011);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must stay paired with the registration in onResume, since unregistering a receiver that
        // is not registered throws.
        unregisterReceiver(networkReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new receiver is created on every resume, matching the unregister in onPause.
        networkReceiver = new NetworkChangeReceiver(SplashActivity2.this);
        // CONNECTIVITY_ACTION is a sticky broadcast, so the receiver gets the current state as
        // soon as it is registered, not only on a later change.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.llVideo:

                startActivity(new Intent(this, SelectVideoFileActivity.class));

                // The interstitial is requested right after the picker is started.
                new PublisherInterstitial(this).show();

                break;
            case R.id.llMyCreation:

                startActivity(new Intent(this, MyCreationActivity.class));

                break;
        }
    }
}
