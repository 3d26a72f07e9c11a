/*
 * Robolectric tests of the home screen, SplashActivity2, and the exit screen. A local PromoServer
 * serves a JSON app list, and the tests follow that list into each screen's grid, including from
 * cache once the device is offline. They check that home creates its folders and installs an
 * ffmpeg binary, and that no file is left when the asset can't be read. They also drive the home
 * buttons and the whole back-to-exit flow: No keeps home open, while Yes and its dialog close
 * exit, home and splash in turn as each result is passed back. Background loads are awaited by
 * polling with waitFor.
 */
package io.soft.videovoicechanger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import io.soft.videovoicechanger.Splash_Exit.activity.*;
import io.soft.videovoicechanger.Splash_Exit.pubads.PublisherInterstitial;
import io.soft.videovoicechanger.Video_Voice.gallery.SelectVideoFileActivity;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import promoserver.PromoServer;

@RunWith(RobolectricTestRunner.class)
public class HomeExitTest {

    /**
     * Set by serve and stopped after each test, so no server outlives its test.
     */
    private PromoServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private void serve(String type, String name) throws Exception {
        // The JSON holds one app under the given list key; its application link ends in the name's
        // length, so "HomeApp" gives 7.
        server = PromoServer.start("{\"privacy_link\":\"http://p.example/\",\"ac_link\":\"http://a.example/\",\"lists\":{\"" + type
                + "\":[{\"application_name\":\"" + name + "\",\"application_link\":\"market://details?id=x." + name.length()
                + "\",\"icon_link\":\"http://api.promo-server.example/none.png\"}]}}");
    }

    private static String texts(View v) {
        // Depth-first walk: each TextView's text followed by "|", so rows "A" and "B" give "A|B|";
        // views that are neither a TextView nor a group add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        String s = "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s += texts(((ViewGroup) v).getChildAt(i));
        return s;
    }

    private static void waitFor(Callable<Boolean> c) throws Exception {
        // Up to 200 rounds; each advances the main looper clock by 50 ms and sleeps 50 ms of real
        // time so background threads can progress, about 10 s in all.
        for (int i = 0; i < 200 && !c.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Fails the test if the condition never became true.
        assertTrue(c.call());
    }

    private static SplashActivity2 home(Intent toHome) throws Exception {
        SplashActivity2 home = Robolectric.buildActivity(SplashActivity2.class, toHome).setup().get();
        // Delivers a connectivity change to the new screen, as the platform does when the network
        // changes.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return home;
    }

    private static String grid(Activity a) {
        return texts(a.findViewById(R.id.rvAppList));
    }

    @Test
    public void homeMakesFoldersInstallsFfmpegAndShowsServerOrCachedApps() throws Exception {
        File ffmpeg = new File("/data/data/io.soft.videovoicechanger/ffmpeg");
        // Deleted first, so the file checked below is made by this run of home.
        ffmpeg.delete();
        serve("forward/maplestudio", "HomeApp");
        SplashActivity2 home = home(new Intent(RuntimeEnvironment.getApplication(), SplashActivity2.class));
        File folder = new File(Environment.getExternalStorageDirectory(), "VideoVoiceChanger");
        assertTrue(new File(folder, "Trim").isDirectory() && new File(folder, "Audio").isDirectory());
        // The installed file must run with -version and exit 0, so it has to be a complete,
        // executable binary.
        assertEquals(0, new ProcessBuilder(ffmpeg.getPath(), "-version").start().waitFor());
        waitFor(() -> grid(home).contains("HomeApp|"));
        RecyclerView rv = home.findViewById(R.id.rvAppList);
        // The app grid has three columns.
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());

        server.stop();
        server = null;
        // With no active network, the second home can't reach a server and must show the list it
        // got before.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity2 offline = home(home.getIntent());
        // HomeApp still shows after the server has stopped.
        waitFor(() -> grid(offline).contains("HomeApp|"));
    }

    /** A damaged install: the ffmpeg asset opens but can't be read through. */
    @Implements(value = AssetManager.class, isInAndroidSdk = false)
    public static class DamagedAsset extends ShadowArscAssetManager14 {
        @Implementation
        protected static int nativeAssetRead(long asset, byte[] buffer, int offset, int length) throws IOException {
            throw new IOException("I/O error");
        }
    }

    @Test
    @Config(shadows = DamagedAsset.class)
    public void homeKeepsNoBrokenCopyOfFfmpeg() {
        File ffmpeg = new File("/data/data/io.soft.videovoicechanger/ffmpeg");
        ffmpeg.delete();
        Robolectric.buildActivity(SplashActivity2.class).setup();
        // A failed copy leaves no partial ffmpeg file behind.
        assertFalse(ffmpeg.exists());
    }

    @Test
    public void homeButtonsOpenPickerAndMyCreations() throws Exception {
        // Starts from an empty PublisherInterstitial.adList.
        PublisherInterstitial.adList.clear();
        SplashActivity2 home = Robolectric.buildActivity(SplashActivity2.class).setup().get();
        // The video button opens the video picker.
        home.findViewById(R.id.llVideo).performClick();
        assertEquals(SelectVideoFileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.llMyCreation).performClick();
        assertEquals(MyCreationActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backOpensExitWhoseNoStaysAndYesClosesHomeAndSplash() throws Exception {
        serve("app_link/tools_exit/", "ExitApp");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Start on the splash yields the intent for home, which is used later to pass home's
        // result back.
        splash.findViewById(R.id.llStart).performClick();
        Intent toHome = shadowOf(splash).getNextStartedActivity();
        SplashActivity2 home = Robolectric.buildActivity(SplashActivity2.class, toHome).setup().get();

        // Back opens the exit screen for a result instead of closing home.
        home.onBackPressed();
        IntentForResult toExit = shadowOf(home).getNextStartedActivityForResult();
        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, toExit.intent).setup().get();
        exit.findViewById(R.id.txtNo).performClick();
        // No finishes with RESULT_OK and no data; home receives that and stays open.
        assertTrue(exit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
        assertNull(shadowOf(exit).getResultIntent());
        shadowOf(home).receiveResult(toExit.intent, Activity.RESULT_OK, null);
        assertFalse(home.isFinishing());

        ExitActivity exit2 = Robolectric.buildActivity(ExitActivity.class, toExit.intent).setup().get();
        // The network change starts the exit screen's list load from the server.
        exit2.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> grid(exit2).contains("ExitApp|"));
        exit2.findViewById(R.id.llRateUs).performClick();
        // Rate Us opens the store page of this package.
        assertEquals("market://details?id=io.soft.videovoicechanger", shadowOf(exit2).getNextStartedActivity().getDataString());
        // From here on no activity resolves, so the same click ends in a toast.
        shadowOf(exit2.getApplication()).checkActivities(true);
        exit2.findViewById(R.id.llRateUs).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());

        exit2.findViewById(R.id.txtYes).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's window spans the full screen height.
        assertEquals(exit2.getResources().getDisplayMetrics().heightPixels, dialog.getWindow().getAttributes().height);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // FLAG_TRACKING: what the window's key dispatcher state adds on a device (no window here)
        dialog.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0, KeyEvent.FLAG_TRACKING));
        // A back press closes neither the dialog nor the exit screen.
        assertTrue(dialog.isShowing() && !exit2.isFinishing());
        dialog.findViewById(R.id.final_yes).performClick();
        assertTrue(exit2.isFinishing());
        // Passing each result up the chain closes home, then the splash.
        shadowOf(home).receiveResult(toExit.intent, shadowOf(exit2).getResultCode(), shadowOf(exit2).getResultIntent());
        assertTrue(home.isFinishing());
        shadowOf(splash).receiveResult(toHome, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        assertTrue(splash.isFinishing());
    }
}
