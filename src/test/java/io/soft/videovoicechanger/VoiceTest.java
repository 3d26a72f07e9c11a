/*
 * Tests the voice-effect screen with the Intent a real trim produces: trimmed() runs the trim
 * screen on a 3 s, 440 Hz clip and captures the Intent it starts. start and open then wait until
 * the effect list gets an adapter, which happens only after setup returns. row and mark read list
 * rows and their state icons, and toneHz measures pitch from decoded samples so saved effects can
 * be checked by their sound. waitFor is the polling loop they all share: it idles the main looper
 * between sleeps so that posted results land.
 */
package io.soft.videovoicechanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import io.soft.videovoicechanger.Splash_Exit.activity.ShareActivity1;
import io.soft.videovoicechanger.Video_Voice.Activity.VideoViewActivity;
import io.soft.videovoicechanger.Video_Voice.Activity.Video_TrimActivity;
import io.soft.videovoicechanger.Video_Voice.util.FfmpegUtils;
import io.soft.videovoicechanger.Voice_Changer.data.EffectManager;
import io.soft.videovoicechanger.Voice_Changer.player.EffectPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The voice-effect screen, opened as the trim screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Tries up to 600 times, 50 ms apart, about 30 s; the final assert fails the test if the
        // condition never held.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The Intent the trim screen sends when the user keeps the whole of a 3 s video with a 440 Hz tone. */
    private Intent trimmed() throws Exception {
        // The trim needs the app's folders and ffmpeg before done is tapped.
        FfmpegUtils.createFolders(app);
        FfmpegUtils.installFfmpeg(app);
        File video = TestMedia.makeVideo(tmp.newFile("clip.mp4"), 3);
        // Stands for the device's decoder, which Robolectric lacks.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo((int) (TestMedia.duration(video) * 1000), 0));
        Intent intent = new Intent(app, Video_TrimActivity.class).putExtra("path", video.getAbsolutePath());
        Video_TrimActivity trim = Robolectric.buildActivity(Video_TrimActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Neither seek bar is moved, so the whole clip is kept.
        trim.findViewById(R.id.icDone).performClick();
        // peek leaves the Intent queued, so the get below returns the same one.
        waitFor(() -> shadowOf(trim).peekNextStartedActivity() != null);
        return shadowOf(trim).getNextStartedActivity();
    }

    private VideoViewActivity open(Intent intent) throws Exception {
        return start(intent).get();
    }

    private ActivityController<VideoViewActivity> start(Intent intent) throws Exception {
        ActivityController<VideoViewActivity> screen = Robolectric.buildActivity(VideoViewActivity.class, intent).setup();
        // The adapter is set only once the effects have loaded, so having one means the list is
        // ready.
        waitFor(() -> ((ListView) screen.get().findViewById(R.id.listv)).getAdapter() != null);
        return screen;
    }

    private static View row(VideoViewActivity screen, String name) {
        ListView list = screen.findViewById(R.id.listv);
        // Robolectric lays out no rows by itself; populateItems creates them so they can be
        // searched by text.
        shadowOf(list).populateItems();
        return shadowOf(list).findItemContainingText(name);
    }

    private static int mark(VideoViewActivity screen, String name) {
        // getCreatedFromResId gives the drawable resource the icon was built from, so it can be
        // compared with R.drawable.play or pause.
        return shadowOf(((ImageView) row(screen, name).findViewById(R.id.effect_state)).getDrawable()).getCreatedFromResId();
    }

    /** The dominant frequency of a media file's sound, from the zero crossings of its samples. */
    private static double toneHz(File media) throws Exception {
        Process decode = new ProcessBuilder("ffmpeg", "-v", "error", "-i", media.getPath(), "-f", "s16le", "-ac", "1",
                "-ar", "44100", "-").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        ByteBuffer pcm = ByteBuffer.wrap(decode.getInputStream().readAllBytes()).order(ByteOrder.LITTLE_ENDIAN);
        int crossings = 0;
        // The first sample seeds last, and the remaining check stops before a lone trailing byte.
        for (short last = pcm.getShort(); pcm.remaining() > 1; ) {
            short sample = pcm.getShort();
            crossings += (sample < 0) != (last < 0) ? 1 : 0;
            last = sample;
        }
        // A sine crosses zero twice per cycle, and the sample count is bytes / 2. So 3 s at 440 Hz
        // is 132300 samples and about 2640 crossings, and 1320 cycles over 3 s gives 440.
        return crossings / 2.0 / (pcm.capacity() / 2 / 44100.0);
    }

    @Test
    public void listsEffectsAndTrimmedLength() throws Exception {
        VideoViewActivity screen = open(trimmed());
        ListView list = screen.findViewById(R.id.listv);
        shadowOf(list).populateItems();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.effect_name)).getText().toString());
        }
        assertEquals(Arrays.asList("Normal", "Chipmunk", "Deep", "Robot", "Echo", "Cave", "Telephone", "Fast", "Slow"), names);
        // The end time shows the trimmed length, 3 s for this clip.
        assertEquals("00:03", ((TextView) screen.findViewById(R.id.end_time)).getText().toString());
    }

    @Test
    public void saveBeforeChoosingAsksToPlay() throws Exception {
        Intent intent = trimmed();
        VideoViewActivity screen = open(intent);
        File audioFolder = new File(intent.getStringExtra("audioOutputPath")).getParentFile();
        // The folder is listed before and after saving; an equal listing shows that no file was
        // written.
        String[] before = audioFolder.list();
        screen.findViewById(R.id.ivSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Play Video Effect...", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(before, audioFolder.list());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void tapPlaysAndMarksThenPausesAndSeekMovesBoth() throws Exception {
        VideoViewActivity screen = open(trimmed());
        VideoView video = screen.findViewById(R.id.videoview);
        // effectPlayer is private, so it is read by reflection.
        EffectPlayer audio = ReflectionHelpers.getField(screen, "effectPlayer");
        row(screen, "Chipmunk").performClick();
        assertTrue(video.isPlaying());
        assertTrue(audio.isPlaying());
        // The playing row shows the pause icon while the others keep play.
        assertEquals(R.drawable.pause, mark(screen, "Chipmunk"));
        assertEquals(R.drawable.play, mark(screen, "Normal"));
        row(screen, "Chipmunk").performClick();
        assertFalse(video.isPlaying());
        assertFalse(audio.isPlaying());
        assertEquals(R.drawable.play, mark(screen, "Chipmunk"));
        // The video's length as the device's decoder gives it; the seek bar takes it as its range.
        shadowOf(video).setDuration(3000);
        // Lets the screen's progress updates run once, so the seek bar takes the new length as its
        // range.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        SeekBar bar = screen.findViewById(R.id.mediacontroller_progress);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // A key press moves by the seek bar's key increment, max / 20 for this range: 3000 / 20 =
        // 150 ms, and both players follow it.
        assertEquals(150, bar.getProgress());
        assertEquals(150, video.getCurrentPosition());
        // The effect player's position may differ by a millisecond.
        assertEquals(150, audio.getCurrentPosition(), 1);
    }

    @Test
    public void endRewindsBothAndPausedScreenStopsSeekBarUpdates() throws Exception {
        ActivityController<VideoViewActivity> controller = start(trimmed());
        VideoViewActivity screen = controller.get();
        VideoView video = screen.findViewById(R.id.videoview);
        EffectPlayer audio = ReflectionHelpers.getField(screen, "effectPlayer");
        shadowOf(video).setDuration(3000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        SeekBar bar = screen.findViewById(R.id.mediacontroller_progress);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // While paused, the pause button starts playback of both.
        screen.findViewById(R.id.pause).performClick();
        assertTrue(video.isPlaying() && audio.isPlaying());
        // The video plays to its end.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Completion rewinds both players to the start and stops the effect audio.
        assertEquals(0, video.getCurrentPosition());
        assertEquals(0, audio.getCurrentPosition(), 1);
        assertFalse(audio.isPlaying());

        controller.pause();
        // With the screen paused, a position set by hand must stay, since no update overwrites it.
        bar.setProgress(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        assertEquals(1000, bar.getProgress());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        // After resume the updates run again and bring the bar back to the video's position, 0.
        assertEquals(0, bar.getProgress());
    }

    @Test
    public void missingAudioFilePlaysVideoAlone() throws Exception {
        // trimvideo names an empty file and the audio path a file never created, so there is no
        // effect audio.
        Intent intent = new Intent(app, VideoViewActivity.class).putExtra("trimvideo", tmp.newFile("clip.mp4").getPath())
                .putExtra("audioOutputPath", new File(tmp.getRoot(), "MP3_1.mp3").getPath());
        VideoViewActivity screen = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        VideoView video = screen.findViewById(R.id.videoview);
        screen.findViewById(R.id.pause).performClick();
        assertTrue(video.isPlaying());
        screen.findViewById(R.id.pause).performClick();
        assertFalse(video.isPlaying());
        // Completion must not close the screen when there is no audio.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertFalse(screen.isFinishing());
    }

    /** Chooses the effect, saves, and returns the wav that the toast names once the share screen opens. */
    private File save(Intent intent, String effect) throws Exception {
        VideoViewActivity screen = open(intent);
        row(screen, effect).performClick();
        screen.findViewById(R.id.ivSave).performClick();
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(ShareActivity1.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        String toast = ShadowToast.getTextOfLatestToast();
        // The path runs from the first slash in the toast to its end, and the whole toast must
        // match the info_save_voice string built from it.
        File wav = new File(toast.substring(toast.indexOf('/')));
        assertEquals(screen.getString(R.string.info_save_voice, wav.getPath()), toast);
        // The wav lands next to the trimmed audio and is 16-bit PCM at 44.1 kHz.
        assertEquals(new File(intent.getStringExtra("audioOutputPath")).getParentFile(), wav.getParentFile());
        assertTrue(wav.getName().matches("\\d+tempshare\\.wav"));
        assertEquals("pcm_s16le,44100", TestMedia.run("ffprobe", "-v", "error", "-show_entries",
                "stream=codec_name,sample_rate", "-of", "csv=p=0", wav.getPath()).trim());
        return wav;
    }

    @Test
    public void saveWritesEffectAudioThenMixesAndShares() throws Exception {
        Intent intent = trimmed();
        File chipmunk = save(intent, "Chipmunk");
        // Chipmunk doubles the tone, from 440 to 880 Hz, and keeps the 3 s length.
        assertEquals(880, toneHz(chipmunk), 20);
        assertEquals(3, TestMedia.duration(chipmunk), 0.2);
        // FfmpegUtils.tempPath names the mixed video the save made, in the app folder, with the
        // effect audio in it.
        File mix = new File(FfmpegUtils.tempPath);
        assertEquals(new File(FfmpegUtils.getAppFolder(app)), mix.getParentFile());
        assertTrue(mix.getName().matches("Mix_\\d+\\.mp4"));
        assertEquals(880, toneHz(mix), 20);
        // The same Intent is reused because its trimmed files are still there. Fast keeps the 440
        // Hz pitch but shortens 3 s to about 2.
        File fast = save(intent, "Fast");
        assertEquals(440, toneHz(fast), 20);
        assertEquals(2, TestMedia.duration(fast), 0.2);
    }

    /** The device's storage with effects.dat damaged: it can't be opened. */
    @Implements(value = AssetManager.class, isInAndroidSdk = false)
    public static class DamagedEffects extends ShadowArscAssetManager14 {
        @Implementation
        protected static long nativeOpenAsset(long ptr, String name, int mode) throws FileNotFoundException {
            if (name.equals("effects.dat")) {
                throw new FileNotFoundException(name);
            }
            return ShadowArscAssetManager10.nativeOpenAsset(ptr, name, mode);
        }
    }

    @Test
    @Config(shadows = DamagedEffects.class)
    public void noAudioOrUnreadableEffectsGoBackToTrim() throws Exception {
        Intent intent = trimmed();
        // With no audio path the screen starts the trim screen and finishes during setup, with no
        // waiting.
        Intent noAudio = new Intent(intent).putExtra("audioOutputPath", (String) null);
        VideoViewActivity screen = Robolectric.buildActivity(VideoViewActivity.class, noAudio).setup().get();
        assertEquals(Video_TrimActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // A new start of the app: no effects loaded yet.
        EffectManager.getInstance().setEffects(null);
        VideoViewActivity damaged = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(damaged).peekNextStartedActivity() != null);
        assertEquals(Video_TrimActivity.class.getName(), shadowOf(damaged).getNextStartedActivity().getComponent().getClassName());
        assertTrue(damaged.isFinishing());
        // No adapter is set when the effects cannot be read.
        assertNull(((ListView) damaged.findViewById(R.id.listv)).getAdapter());
    }
}
