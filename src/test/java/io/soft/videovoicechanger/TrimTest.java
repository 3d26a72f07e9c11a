/*
 * Tests the trim screen under Robolectric on real media: each test makes a 10 s clip, registers
 * its length with ShadowMediaPlayer and opens Video_TrimActivity with the clip's path. The range
 * test sets the start and end seek bars and reads the time text. The done tests tap done, then
 * poll in done() until VideoViewActivity is started, and check with ffprobe the files its extras
 * name. The failure cases are an ffmpeg that cannot start and a file that is not video.
 */
package io.soft.videovoicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import io.soft.videovoicechanger.Video_Voice.Activity.VideoViewActivity;
import io.soft.videovoicechanger.Video_Voice.Activity.Video_TrimActivity;
import io.soft.videovoicechanger.Video_Voice.util.FfmpegUtils;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TrimTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 10 s video whose media info stands for the device's decoder (Robolectric has none). */
    private File video() throws Exception {
        File video = TestMedia.makeVideo(tmp.newFile("clip.mp4"), 10);
        // The length is given in milliseconds, with a preparation delay of 0; a probe of 10.0 s
        // registers 10000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) (TestMedia.duration(video) * 1000), 0));
        return video;
    }

    /** Opens the trim screen with the Intent SelectVideoFileActivity.openTrimmer sends. */
    private Video_TrimActivity open(File video) {
        Bundle extras = new Bundle();
        extras.putString("path", video.getAbsolutePath());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Video_TrimActivity.class).putExtras(extras);
        Video_TrimActivity activity = Robolectric.buildActivity(Video_TrimActivity.class, intent).setup().get();
        // Runs work that setup posted to the main looper, so the time text is filled in before the
        // tests read it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String info(Video_TrimActivity activity) {
        return ((TextView) activity.findViewById(R.id.textTimeSelection)).getText().toString();
    }

    private void chooseRange(Video_TrimActivity activity) {
        ((SeekBar) activity.findViewById(R.id.startBar)).setProgress(2000);
        ((SeekBar) activity.findViewById(R.id.endBar)).setProgress(6000);
    }

    @Test
    public void showsVideoAndLengthThenRange() throws Exception {
        File video = video();
        Video_TrimActivity activity = open(video);
        assertEquals(video.getAbsolutePath(),
                shadowOf((android.widget.VideoView) activity.findViewById(R.id.video_loader)).getVideoURIString());
        assertEquals("00:00 - 00:10 (00:10)", info(activity));
        chooseRange(activity);
        assertEquals("00:02 - 00:06 (00:04)", info(activity));
    }

    @Test
    public void doneTrimsAndExtractsAudio() throws Exception {
        Video_TrimActivity activity = open(video());
        // The trim needs the app's output folders and its ffmpeg in place before done is tapped.
        FfmpegUtils.createFolders(activity);
        FfmpegUtils.installFfmpeg(activity);
        chooseRange(activity);
        Intent next = done(activity);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String folder = FfmpegUtils.getAppFolder(activity);
        File trim = new File(next.getStringExtra("trimvideo"));
        File audio = new File(next.getStringExtra("audioOutputPath"));
        // Outputs go to the Trim and Audio subfolders of the app folder, each name ending in a
        // number.
        assertEquals(new File(folder, "Trim"), trim.getParentFile());
        assertTrue(trim.getName().matches("Trim_\\d+\\.mp4"));
        assertEquals(new File(folder, "Audio"), audio.getParentFile());
        assertTrue(audio.getName().matches("MP3_\\d+\\.mp3"));
        // The chosen 2 to 6 s range should give about 4 s, within half a second.
        assertEquals(4.0, TestMedia.duration(trim), 0.5);
        assertEquals("audio", TestMedia.run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "default=nw=1:nk=1", audio.getPath()).trim());
        assertEquals(4.0, TestMedia.duration(audio), 0.5);
    }

    /** Taps done and returns the Intent that opens the voice-effect screen once trimming is over. */
    private static Intent done(Video_TrimActivity activity) throws Exception {
        activity.findViewById(R.id.icDone).performClick();
        Intent next = null;
        // Polls up to 1200 times with 50 ms sleeps, about a minute, and idles the main looper on
        // each pass so work posted back from the trim can start the next screen.
        for (int i = 0; i < 1200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(activity).getNextStartedActivity();
            Thread.sleep(50);
        }
        assertNotNull(next);
        assertEquals(VideoViewActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void ffmpegThatCannotStartStillGoesOn() throws Exception {
        Video_TrimActivity activity = open(video());
        // There is no installFfmpeg here, and this removes any binary left at that path, so the
        // app's ffmpeg cannot run; the next screen must still open, naming a trimmed file that was
        // never written.
        new File("/data/data/io.soft.videovoicechanger/ffmpeg").delete();
        assertFalse(new File(done(activity).getStringExtra("trimvideo")).exists());
    }

    @Test
    public void notAVideoShowsErrorAndBackLeaves() throws Exception {
        // Unlike video(), no media info is registered for this file, so the screen must show its
        // error text and stay open until back is tapped.
        File text = tmp.newFile("notes.mp4");
        Files.writeString(text.toPath(), "not a video");
        Video_TrimActivity activity = open(text);
        assertEquals("Can't play this video", info(activity));
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.icBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
