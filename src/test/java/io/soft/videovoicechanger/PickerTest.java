/*
 * Robolectric tests drive the video picker screen through its two tabs: a grid filled from a fake
 * media provider and a file-browser list over external storage. Each test creates real files
 * first, starts the activity, then polls the main looper until the rows show the expected names,
 * because the screen fills them asynchronously. Clicking a video must start Video_TrimActivity for
 * a result with the file's path, and a RESULT_OK reply must make the picker finish with RESULT_OK
 * itself. The static mediaStore list is shared between the videos test and MediaProvider, and it
 * must be filled before the activity starts.
 */
package io.soft.videovoicechanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import io.soft.videovoicechanger.Video_Voice.Activity.Video_TrimActivity;
import io.soft.videovoicechanger.Video_Voice.gallery.SelectVideoFileActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    /**
     * Backing rows for MediaProvider, one per video in list order. It is static because
     * Robolectric creates the provider itself, so the test has no instance to hand data to. The
     * videos test clears it first so it starts from an empty store.
     */
    static final List<File> mediaStore = new ArrayList<>();

    /** The device's media store: one row per known video, with the columns the query asks for. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Selection, arguments and sort order are ignored. Every file becomes one row, and each
         * requested column is filled by its name: "_id" gets the 1-based position, "_data" the
         * absolute path, and any other column the bare file name. Example: for columns {_id,
         * _data, title} with beach.mp4 first, row one is 1, the full path, "beach.mp4".
         */
        @Override public Cursor query(Uri uri, String[] columns, String sel, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            for (int i = 0; i < mediaStore.size(); i++) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                for (String column : columns) {
                    row.add(column.equals("_id") ? (Object) (i + 1) : column.equals("_data")
                            ? mediaStore.get(i).getAbsolutePath() : mediaStore.get(i).getName());
                }
            }
            return cursor;
        }
        /**
         * The provider is read-only: getType, insert, delete and update return null or zero and
         * change nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String sel, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String sel, String[] args) { return 0; }
    }

    /**
     * Runs the picker through create, start and resume with an explicit intent carrying no extras.
     */
    private SelectVideoFileActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectVideoFileActivity.class);
        return Robolectric.buildActivity(SelectVideoFileActivity.class, intent).setup().get();
    }

    /** Names shown by the rows of a list or grid (the view with the given text id in each row). */
    private static List<String> shown(ViewGroup list, int textId) {
        List<String> names = new ArrayList<>();
        // Only attached child views are read, so rows not yet laid out are not counted; an
        // unfilled list gives an empty result.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return names;
    }

    /**
     * Polls up to 400 times. Each round advances the paused main looper by 20 ms, then sleeps 30
     * ms of real time so background loaders can post their results, which is about 12 s of real
     * sleep in all. The final assertEquals makes a timeout fail and show the last value seen.
     */
    private static <T> T waitFor(Supplier<T> actual, T expected) throws InterruptedException {
        for (int i = 0; i < 400 && !expected.equals(actual.get()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(30);
        }
        assertEquals(expected, actual.get());
        return expected;
    }

    private static void assertOpensTrimmer(SelectVideoFileActivity activity, File video) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Video_TrimActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), next.intent.getStringExtra("path"));
        assertEquals(1023, next.requestCode);
        assertFalse(activity.isFinishing());
        // The trimmer is done and hands the video on.
        shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videosTabListsMediaStoreVideosAndOpensOneInTrimmer() throws Exception {
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        mediaStore.clear();
        mediaStore.add(TestMedia.makeVideo(new File(movies, "beach.mp4"), 1));
        mediaStore.add(TestMedia.makeVideo(new File(movies, "party.mp4"), 1));
        // "media" is the authority of MediaStore content URIs, so the picker's media queries reach
        // this fake. It must be registered before start() so the first query already hits it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        SelectVideoFileActivity activity = start();
        ViewGroup grid = activity.findViewById(R.id.grid_videos);
        // The expected order is mediaStore's order, since the provider ignores any sort order.
        waitFor(() -> shown(grid, R.id.file_name), Arrays.asList("beach.mp4", "party.mp4"));
        // The second cell must open party.mp4, which is index 1 of mediaStore.
        grid.getChildAt(1).performClick();
        assertOpensTrimmer(activity, mediaStore.get(1));
    }

    @Test
    public void fileManagerTabBrowsesFoldersAndOpensVideoInTrimmer() throws Exception {
        File clips = new File(Environment.getExternalStorageDirectory(), "Clips");
        // mkdirs on Sub/Inner also creates Clips and Sub, giving two folder levels to navigate.
        new File(clips, "Sub/Inner").mkdirs();
        File one = TestMedia.makeVideo(new File(clips, "one.mp4"), 1);
        File two = TestMedia.makeVideo(new File(clips, "two.mkv"), 2);
        // A non-video file that the listing must hide: it is absent from the expected rows.
        Files.writeString(new File(clips, "notes.txt").toPath(), "not a video");
        SelectVideoFileActivity activity = start();
        ListView list = activity.findViewById(R.id.file_list);
        // The storage root may hold other entries, so the test only waits for Clips to appear.
        waitFor(() -> shown(list, R.id.text).contains("Clips"), true);
        click(list, "Clips");
        // The listing shows a ".." parent entry first, then Sub and the two videos; notes.txt is
        // filtered out.
        waitFor(() -> shown(list, R.id.text), Arrays.asList("..", "Sub", "one.mp4", "two.mkv"));
        // Row 3 is two.mkv, and its info line is its size as formatted by
        // Formatter.formatFileSize.
        assertEquals(Formatter.formatFileSize(activity, two.length()),
                ((TextView) list.getChildAt(3).findViewById(R.id.info)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.info).getVisibility());
        click(list, "Sub");
        waitFor(() -> shown(list, R.id.text), Arrays.asList("..", "Inner"));
        // Going up with ".." rebuilds the Clips listing exactly as before.
        click(list, "..");
        waitFor(() -> shown(list, R.id.text), Arrays.asList("..", "Sub", "one.mp4", "two.mkv"));
        click(list, "one.mp4");
        assertOpensTrimmer(activity, one);
    }

    /**
     * Clicks a row by its shown name through performItemClick, so the list's item-click listener
     * runs as it would for a tap. The name must be among the attached rows, or no row is found.
     */
    private static void click(ListView list, String name) {
        int position = shown(list, R.id.text).indexOf(name);
        View row = list.getChildAt(position);
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(position));
    }

    @Test
    public void tabsSwitchPagesAndBackLeaves() {
        SelectVideoFileActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.pager);
        // The tab layout's first child holds one TextView per tab, in page order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.sliding_tabs)).getChildAt(0);
        TextView videos = (TextView) strip.getChildAt(0);
        TextView files = (TextView) strip.getChildAt(1);
        assertEquals("Videos/FileManager", videos.getText() + "/" + files.getText());
        // The selected tab's text takes the colorPrimary color.
        int indicator = activity.getResources().getColor(R.color.colorPrimary);
        assertEquals(indicator, videos.getCurrentTextColor());
        files.performClick();
        // Idling lets the page change and tab reselection queued by the click run before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(files.isSelected() && !videos.isSelected() && files.getCurrentTextColor() == indicator);
        videos.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        // The back button finishes the picker.
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
