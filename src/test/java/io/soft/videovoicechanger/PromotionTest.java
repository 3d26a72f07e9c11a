/*
 * Robolectric tests of the splash, home and interstitial screens run against a local PromoServer
 * that serves JSON app lists and images. serve() builds the server's configuration: a privacy
 * link, an image folder, and lists keyed by request path, with the splash list optional. The
 * screens read and write static lists in AppConfig and PublisherInterstitial, so each test resets
 * those lists first and stops the server afterwards. Network state is set on the shadow
 * ConnectivityManager and announced with a connectivity broadcast. The tests then poll the looper
 * until the fetched data shows up in views, preferences or the static lists.
 */
package io.soft.videovoicechanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import io.soft.videovoicechanger.Splash_Exit.activity.*;
import io.soft.videovoicechanger.Splash_Exit.pubads.PublisherInterstitial;
import io.soft.videovoicechanger.Splash_Exit.utils.AppConfig;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import promoserver.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    /**
     * Prefix for every link the tests put into the served data and later compare against, such as
     * the icon links and the privacy pages.
     */
    private static final String H = "http://api.promo-server.example/";
    /**
     * The storage permissions the splash screen must request, in this order.
     */
    private static final String[] PERMS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private final Application app = RuntimeEnvironment.getApplication();
    private PromoServer server;

    /**
     * The static lists would otherwise carry over from an earlier test, so each test begins with
     * them empty. The preset privacy link differs from the one the server returns, which lets the
     * privacy check tell which of the two is used.
     */
    @Before
    public void clearLists() {
        AppConfig.splashAppList = new ArrayList<>();
        AppConfig.exitAppList = new ArrayList<>();
        AppConfig.privacyLink = H + "privacy.html";
        PublisherInterstitial.adList = new ArrayList<>();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Builds a JSON array with one object per name. Each object's link is a market details link
     * with the name as id, its icon sits under H's images path, and its banner is the file name
     * banner.png. Example: apps("E1") gives a single object with application_name "E1" and desc
     * "About E1"; calling it with no names gives "[]".
     */
    private static String apps(String... names) {
        String s = "";
        for (String n : names) s += (s.isEmpty() ? "" : ",") + "{\"application_name\":\"" + n + "\",\"application_link\":\"market://details?id=" + n
                + "\",\"icon_link\":\"" + H + "images/icon.png\",\"banner\":\"banner.png\",\"desc\":\"About " + n + "\"}";
        return "[" + s + "]";
    }

    // Serves the splash list (forward/maplestudio) only when given
    private void serve(String splashList) throws Exception {
        // Stopping any earlier server first lets a test change the served data partway through.
        if (server != null) server.stop();
        // A fresh temp folder holds a 48-pixel-wide icon and a 96-pixel-wide banner, whose widths
        // the interstitial test checks.
        File dir = Files.createTempDirectory("img").toFile();
        ImageIO.write(new BufferedImage(48, 48, 1), "png", new File(dir, "icon.png"));
        ImageIO.write(new BufferedImage(96, 40, 1), "png", new File(dir, "banner.png"));
        // The exit list and the ad list are always served. The ad list is keyed by
        // AppConfig.adsRequestKey, and the exit list is keyed by a fixed path.
        server = PromoServer.start("{\"privacy_link\":\"" + H + "policy\",\"ac_link\":\"" + H + "ac\",\"image_dir\":\"" + dir + "\",\"lists\":{"
                + (splashList == null ? "" : "\"forward/maplestudio\":" + splashList + ",")
                + "\"app_link/tools_exit/\":" + apps("E1") + ",\"" + AppConfig.adsRequestKey + "\":" + apps("Ad1") + "}}");
    }

    private SplashActivity splash(boolean granted) {
        // Permissions are granted before setup, so the screen has no reason to request them;
        // otherwise the test can inspect the request it makes.
        if (granted) shadowOf(app).grantPermissions(PERMS);
        return Robolectric.buildActivity(SplashActivity.class, new Intent(app, SplashActivity.class).putExtra("fromSplash", true)).setup().get();
    }

    // Sets the network as the system would and tells the screen of it
    private SplashActivity connect(SplashActivity splash, boolean online) throws InterruptedException {
        // A connected Wi-Fi NetworkInfo stands for being online, and a null active network for
        // being offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // The broadcast triggers the screen's connectivity handling, and tick() lets the resulting
        // work run.
        splash.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        tick();
        return splash;
    }

    /**
     * Collects the text of every TextView under v, depth-first, each followed by "|". For example,
     * a grid showing A1 and A2 gives "A1|A2|". Views that are neither text nor groups add nothing.
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /**
     * Advances the main looper by 50 ms of fake time, then sleeps 50 ms of real time so network
     * threads can finish.
     */
    private static void tick() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Thread.sleep(50);
    }

    /**
     * Retries for up to 400 ticks, about 20 s of real sleep, then asserts once more so a timeout
     * fails.
     */
    private static void waitFor(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 400 && !c.call(); i++) tick();
        assertTrue(c.call());
    }

    @Test
    public void refusedPermissionsCloseGrantedStayAndStartOpensHome() {
        SplashActivity refused = splash(false);
        assertArrayEquals(PERMS, shadowOf(refused).getLastRequestedPermission().requestedPermissions);
        assertEquals(111, shadowOf(refused).getLastRequestedPermission().requestCode);
        // Grant results -1 and 0 are PackageManager.PERMISSION_DENIED and PERMISSION_GRANTED, and
        // 111 is the request code the screen used.
        refused.onRequestPermissionsResult(111, PERMS, new int[] {-1, -1});
        assertEquals("My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings",
                ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());

        SplashActivity granted = splash(false);
        // The shadow grant comes before the callback, so any permission check made while handling
        // the result already sees the permissions.
        shadowOf(app).grantPermissions(PERMS);
        granted.onRequestPermissionsResult(111, PERMS, new int[] {0, 0});
        assertFalse(granted.isFinishing());
        // Start opens SplashActivity2 for result 1010. A result of -1 (RESULT_OK) from it closes
        // the splash.
        granted.findViewById(R.id.llStart).performClick();
        IntentForResult home = shadowOf(granted).getNextStartedActivityForResult();
        assertEquals(SplashActivity2.class.getName(), home.intent.getComponent().getClassName());
        assertEquals(1010, home.requestCode);
        shadowOf(granted).receiveResult(home.intent, -1, null);
        assertTrue(granted.isFinishing());
    }

    @Test
    public void onlineSplashPostsTokenOnceShowsCachesListsAndOpensServersPrivacyPage() throws Exception {
        serve(apps("A1", "A2", "A3", "A4"));
        SplashActivity splash = connect(splash(true), true);
        RecyclerView grid = splash.findViewById(R.id.rvAppList);
        // Waits until the token preference exists, one ad and one exit app are loaded, and the
        // grid shows the four splash apps in server order.
        waitFor(() -> AppConfig.hasPreference(app, "token") && PublisherInterstitial.adList.size() == 1
                && AppConfig.exitAppList.size() == 1 && texts(grid).equals("A1|A2|A3|A4|"));
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("E1", AppConfig.exitAppList.get(0).getApplicationName());
        // The raw responses are cached in these preferences, and each cached text contains
        // "status".
        for (String key : new String[] {"splash_json", "exit_json", "ads_json"}) assertTrue(key, AppConfig.getPreference(app, key).contains("status"));
        // Tapping the second cell views A2's market link.
        grid.getChildAt(1).performClick();
        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=A2", market.getDataString());
        // With checkActivities on, starting an Intent that nothing resolves fails, so the same tap
        // now gives the no-app toast.
        shadowOf(app).checkActivities(true);
        grid.getChildAt(1).performClick();
        assertEquals("No app found to open this link", ShadowToast.getTextOfLatestToast());

        // A second connection broadcast must not post the token again: the server counts exactly
        // one token post.
        connect(splash, true);
        for (int i = 0; i < 20; i++) tick();
        assertEquals(1, server.tokenPosts());

        // The privacy button opens WebActivity, which loads the privacy link the server returned
        // rather than the preset one.
        splash.findViewById(R.id.llPrivacyPolicy).performClick();
        WebActivity web = Robolectric.buildActivity(WebActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertEquals(H + "policy", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void offlineSplashShowsCachedAppsAndAdsAndSurvivesCacheWithoutData() throws Exception {
        // With no splash list served, the first online run still caches splash_json and exit_json.
        // An offline start then hides the app grid.
        serve(null);
        connect(splash(true), true);
        waitFor(() -> AppConfig.hasPreference(app, "splash_json") && AppConfig.hasPreference(app, "exit_json"));
        assertEquals(View.GONE, connect(splash(true), false).findViewById(R.id.rvAppList).getVisibility());

        // Second phase: an online run caches two apps and one ad. After the server stops and the
        // ad list is cleared, an offline start rebuilds both from the cache.
        serve(apps("A1", "A2"));
        SplashActivity online = connect(splash(true), true);
        waitFor(() -> texts(online.findViewById(R.id.rvAppList)).equals("A1|A2|") && AppConfig.exitAppList.size() == 1
                && PublisherInterstitial.adList.size() == 1);
        server.stop();
        PublisherInterstitial.adList = new ArrayList<>();
        SplashActivity offline = connect(splash(true), false);
        waitFor(() -> texts(offline.findViewById(R.id.rvAppList)).equals("A1|A2|"));
        assertEquals("Ad1", PublisherInterstitial.adList.get(0).getApplicationName());
    }

    @Test
    public void interstitialFromHomeShowsAdAndItsControlsWork() throws Exception {
        serve(apps("A1"));
        SplashActivity splash = connect(splash(true), true);
        waitFor(() -> PublisherInterstitial.adList.size() == 1);
        splash.findViewById(R.id.llStart).performClick();
        SplashActivity2 home = Robolectric.buildActivity(SplashActivity2.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        home.findViewById(R.id.llVideo).performClick();
        // The first activity started by the video button is discarded. The test then waits for the
        // next one, which is the interstitial.
        shadowOf(home).getNextStartedActivity();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        PublisherInterstitial screen = Robolectric.buildActivity(PublisherInterstitial.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // startsWith allows more text after the name in the same view.
        assertTrue(texts(screen.findViewById(R.id.txtAdsAppName)).startsWith("Ad1"));
        assertEquals("About Ad1|", texts(screen.findViewById(R.id.txtAdsDescription)));
        // These widths match the served banner (96) and icon (48) images.
        assertEquals(96, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivAdsBanner)).getDrawable()).getBitmap().getWidth());
        assertEquals(48, ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivAdsIcon)).getDrawable()).getBitmap().getWidth());

        View policy = screen.findViewById(R.id.txtAdsPolicy);
        // The info icon shows the policy text, and 2100 ms of looper time later it is hidden
        // again.
        screen.findViewById(R.id.ivAdsInfo).performClick();
        assertEquals(View.VISIBLE, policy.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(View.GONE, policy.getVisibility());
        // Even while hidden, the policy view opens its fixed info address when clicked.
        policy.performClick();
        assertEquals("http://policy-info.example/", shadowOf(screen).getNextStartedActivity().getDataString());
        // Install views the ad's market link, and close finishes the screen.
        screen.findViewById(R.id.txtAdsInstall).performClick();
        assertEquals("market://details?id=Ad1", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.ivAdsClose).performClick();
        assertTrue(screen.isFinishing());
    }
}
