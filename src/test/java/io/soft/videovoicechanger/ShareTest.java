/*
 * Robolectric tests of the save-and-share screen and of the list of created videos. The videos are
 * real files made in the folder given by FfmpegUtils.getAppFolder. ShareActivity1 takes its video
 * from the static FfmpegUtils.tempPath, which openShare sets before starting it. Sharing is
 * checked twice: as the Intent the screen starts, and again after deviceStrictMode and leave() put
 * that Intent through the platform's own checks for file Uris leaving the process. Deletions are
 * confirmed through the latest AlertDialog, whose button is checked by label and index.
 */
package io.soft.videovoicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.soft.videovoicechanger.Splash_Exit.activity.MyCreationActivity;
import io.soft.videovoicechanger.Splash_Exit.activity.ShareActivity1;
import io.soft.videovoicechanger.Splash_Exit.activity.SplashActivity2;
import io.soft.videovoicechanger.Video_Voice.util.FfmpegUtils;

import com.bumptech.glide.request.Request;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the app folder if it is missing, so tests can write videos into it before any screen
     * runs.
     */
    private File folder() {
        File folder = new File(FfmpegUtils.getAppFolder(app));
        folder.mkdirs();
        return folder;
    }

    /** Opens the share screen as VideoViewActivity does after mixing a video. */
    private ShareActivity1 openShare() throws Exception {
        // The static path is the only hand-off; the Intent carries no extras.
        FfmpegUtils.tempPath = TestMedia.makeVideo(new File(folder(), "Mix_1.mp4"), 1).getPath();
        return Robolectric.buildActivity(ShareActivity1.class, new Intent(app, ShareActivity1.class)).setup().get();
    }

    /** Sets the death penalty that the device's start-up sets for file:// Uris that leave an app. */
    private static void deviceStrictMode() {
        // enableDeathOnFileUriExposure is not public API, so it is called by reflection.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
    }

    /** What the device does with an Intent that leaves the app: throws where a file:// Uri may not go out. */
    private void leave(Intent intent) {
        // Runs the two Intent steps the platform performs before an Intent leaves the process:
        // copying EXTRA_STREAM into ClipData, then preparing to leave, which checks the Uris
        // against the StrictMode policy.
        ReflectionHelpers.callInstanceMethod(intent, "migrateExtraStreamToClipData", ClassParameter.from(Context.class, app));
        ReflectionHelpers.callInstanceMethod(intent, "prepareToLeaveProcess", ClassParameter.from(Context.class, app));
    }

    private static void idle() {
        // Runs everything already queued on the paused main looper without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveFillsBarThenPreviewOpensVideo() throws Exception {
        // Timing starts before the screen opens. The save must take at least 3 s and less than 15
        // s of real time.
        long start = System.currentTimeMillis();
        ShareActivity1 activity = openShare();
        ProgressBar bar = activity.findViewById(R.id.progressBar);
        TextView text = activity.findViewById(R.id.txt_save);
        // The home button stays hidden until saving ends.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.icHome).getVisibility());
        // Checks up to 300 times, 50 ms apart (about 15 s), until the bar reaches 100.
        for (int i = 0; i < 300 && bar.getProgress() < 100; i++) {
            idle();
            Thread.sleep(50);
        }
        idle();
        long took = System.currentTimeMillis() - start;
        assertEquals(100, bar.getProgress());
        assertTrue("took " + took, took >= 3000 && took < 15000);
        assertEquals("Video Has Been Saved.", text.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icHome).getVisibility());
        ImageView preview = activity.findViewById(R.id.main_share_image);
        assertNotNull(preview.getDrawable());
        // Glide stores its load Request as the view's tag; a request that is complete and not
        // failed means the preview image loaded.
        Request request = (Request) preview.getTag();
        assertTrue(request.isComplete());
        assertFalse(request.isFailed());

        activity.findViewById(R.id.main_share_image).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(Uri.fromFile(new File(FfmpegUtils.tempPath)), view.getData());
    }

    @Test
    public void shareButtonsSendToAppsOrSayMissingAndHomeLeaves() throws Exception {
        ShareActivity1 activity = openShare();
        ShadowActivity shadow = shadowOf(activity);
        Uri video = Uri.fromFile(new File(FfmpegUtils.tempPath));
        // The death penalty is set before any share, so the later leave() calls run under it.
        deviceStrictMode();
        // The More button opens a chooser that wraps a send Intent carrying the video.
        activity.findViewById(R.id.ivMore).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        leave(chooser);
        Intent more = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(video, more.getParcelableExtra(Intent.EXTRA_STREAM));

        // With checkActivities on, a share aimed at a package with no matching activity cannot
        // start. The screen then shows "<name> doesn't installed" and starts nothing.
        shadowOf(app).checkActivities(true);
        int[] ids = {R.id.ivFacebook, R.id.ivInsta, R.id.ivTwitter, R.id.ivWhatsapp};
        String[] names = {"Facebook", "Instagram", "Twitter", "WhatsApp"};
        String[] packages = {"com.facebook.katana", "com.instagram.android", "com.twitter.android", "com.whatsapp"};
        for (int i = 0; i < ids.length; i++) {
            activity.findViewById(ids[i]).performClick();
            assertEquals(names[i] + " doesn't installed", ShadowToast.getTextOfLatestToast());
            assertNull(shadow.getNextStartedActivity());

            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = packages[i];
            info.activityInfo.name = packages[i] + ".Share";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_SEND).setType("video/*").setPackage(packages[i]), info);
            activity.findViewById(ids[i]).performClick();
            Intent sent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("video/*", sent.getType());
            assertEquals(packages[i], sent.getPackage());
            assertEquals(video, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }

        activity.findViewById(R.id.icHome).performClick();
        assertEquals(SplashActivity2.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // A new process: no video path was handed on.
        FfmpegUtils.tempPath = null;
        // With tempPath null the screen still opens, and the home button still returns to
        // SplashActivity2 and finishes.
        ShareActivity1 other = Robolectric.buildActivity(ShareActivity1.class, new Intent(app, ShareActivity1.class)).setup().get();
        other.findViewById(R.id.icHome).performClick();
        assertEquals(SplashActivity2.class.getName(), shadowOf(other).getNextStartedActivity().getComponent().getClassName());
        assertTrue(other.isFinishing());
    }

    private static View control(RecyclerView list, int pos, int id) {
        // The position must already have a bound view holder, or this call fails.
        return list.findViewHolderForAdapterPosition(pos).itemView.findViewById(id);
    }

    private static void answer(String button, int which) {
        // Checks the button's label before clicking it, then idles so the click's effects land
        // before the caller's checks.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(button, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        idle();
    }

    @Test
    public void myCreationListsPlaysSharesAndDeletesVideos() throws Exception {
        // a.mp4 is a real video, b.mkv is a copy of it, and c.mp4 is 100 zero bytes that must not
        // be listed.
        File a = TestMedia.makeVideo(new File(folder(), "a.mp4"), 1);
        File b = Files.copy(a.toPath(), new File(folder(), "b.mkv").toPath()).toFile();
        Files.write(new File(folder(), "c.mp4").toPath(), new byte[100]);
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class,
                new Intent(app, MyCreationActivity.class)).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        idle();
        RecyclerView list = activity.findViewById(R.id.rv_mycreation);
        // Only a and b are listed, with b.mkv first.
        assertEquals(2, list.getChildCount());
        assertEquals("b.mkv", ((TextView) control(list, 0, R.id.tv_name)).getText().toString());
        assertEquals("a.mp4", ((TextView) control(list, 1, R.id.tv_name)).getText().toString());
        ImageView first = (ImageView) control(list, 0, R.id.iv_thumbnail);
        ImageView second = (ImageView) control(list, 1, R.id.iv_thumbnail);
        // Thumbnails load asynchronously, so the test checks up to 100 times, 50 ms apart.
        for (int i = 0; i < 100 && (first.getDrawable() == null || second.getDrawable() == null); i++) {
            idle();
            Thread.sleep(50);
        }
        assertNotNull(first.getDrawable());
        assertNotNull(second.getDrawable());

        control(list, 0, R.id.iv_play).performClick();
        Intent play = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(Uri.fromFile(b), play.getData());
        deviceStrictMode();
        control(list, 0, R.id.iv_share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        leave(chooser);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(b), share.getParcelableExtra(Intent.EXTRA_STREAM));

        control(list, 0, R.id.iv_delete).performClick();
        // Answering NO keeps both the file and its row.
        answer("NO", AlertDialog.BUTTON_NEGATIVE);
        assertTrue(b.exists());
        assertEquals(2, list.getChildCount());
        control(list, 0, R.id.iv_delete).performClick();
        // Answering YES deletes the file and removes its row, so a.mp4 moves to position 0.
        answer("YES", AlertDialog.BUTTON_POSITIVE);
        assertFalse(b.exists());
        assertEquals(1, list.getChildCount());
        assertEquals("a.mp4", ((TextView) control(list, 0, R.id.tv_name)).getText().toString());
        control(list, 0, R.id.iv_delete).performClick();
        answer("YES", AlertDialog.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertEquals(0, list.getChildCount());
        // Deleting the last video empties the list and shows this toast.
        assertEquals("No Image Found..", ShadowToast.getTextOfLatestToast());

        // The back button finishes the list screen.
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
