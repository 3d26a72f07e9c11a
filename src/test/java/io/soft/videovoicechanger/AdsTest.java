/*
 * Robolectric tests of the app's ad handling: a native content ad filling the placeholder on
 * MyCreationActivity, and the exit screen's Yes button with and without a loaded interstitial.
 * Before a screen starts, each test sets static fields on the ad classes that decide whether ads
 * fill, and the After method clears them. Screens start through one helper that runs the full
 * create-start-resume cycle and drains the main looper, so posted ad callbacks have run before any
 * assertion.
 */
package io.soft.videovoicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import io.soft.videovoicechanger.Splash_Exit.activity.ExitActivity;
import io.soft.videovoicechanger.Splash_Exit.activity.MyCreationActivity;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's own ad code with ads the stand-ins fill on a test's call. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void noFill() {
        // Static state outlives a test, so clearing it keeps a later test from receiving a filled
        // ad.
        InterstitialAd.testFill = false;
        AdLoader.testContentAd = null;
    }

    private static <T extends Activity> T start(Class<T> screen) {
        // The Intent SplashActivity2 sends.
        T activity = Robolectric.buildActivity(screen,
                new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        // Runs posted messages, such as ad load results, before the test inspects any views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Text of the TextView with the given id inside the ad view.
     */
    private static CharSequence text(View ad, int id) {
        return ((TextView) ad.findViewById(id)).getText();
    }

    @Test
    public void filledNativeAdShowsItsAssetsOnMyCreation() {
        ColorDrawable image = new ColorDrawable(Color.RED);
        // Set before the screen starts, so the screen's ad load receives this ad.
        AdLoader.testContentAd = new NativeContentAd("Best Game", "Play it now", "Install",
                "Game Co", Collections.singletonList(new NativeAd.Image(image)), null);

        MyCreationActivity activity = start(MyCreationActivity.class);

        FrameLayout placeholder = activity.findViewById(R.id.fl_adplaceholder);
        // Exactly one ad view is added to the placeholder.
        assertEquals(1, placeholder.getChildCount());
        View ad = placeholder.getChildAt(0);
        assertEquals("Best Game", text(ad, R.id.contentad_headline).toString());
        assertEquals("Play it now", text(ad, R.id.contentad_body).toString());
        assertEquals("Install", text(ad, R.id.contentad_call_to_action).toString());
        assertEquals("Game Co", text(ad, R.id.contentad_advertiser).toString());
        // The same drawable instance is shown, not a copy of it.
        assertSame(image, ((ImageView) ad.findViewById(R.id.contentad_image)).getDrawable());
        // The ad is built with a null last argument, and the logo view is then expected to be
        // INVISIBLE.
        assertEquals(View.INVISIBLE, ad.findViewById(R.id.contentad_logo).getVisibility());
    }

    @Test
    public void exitYesShowsLoadedInterstitialAndThanksOnlyAfterItCloses() {
        // Makes the interstitial load succeed.
        InterstitialAd.testFill = true;
        ExitActivity activity = start(ExitActivity.class);

        activity.findViewById(R.id.txtYes).performClick();
        // The ad is up: the dialog waits for its closing, reported through the main looper.
        assertNull(ShadowDialog.getLatestDialog());

        // Only after the close is delivered does the dialog with final_yes exist.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.final_yes));
    }

    @Test
    public void exitYesWithoutAdThanksAtOnce() {
        ExitActivity activity = start(ExitActivity.class);

        activity.findViewById(R.id.txtYes).performClick();
        // No idle is needed: without an ad, the dialog appears within the click.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.final_yes));
    }
}
