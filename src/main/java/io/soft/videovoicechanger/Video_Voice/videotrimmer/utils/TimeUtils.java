/*
 * Formats a millisecond count as minutes and seconds for display.
 */
package io.soft.videovoicechanger.Video_Voice.videotrimmer.utils;

import java.util.concurrent.TimeUnit;

public class TimeUtils {

    /**
     * Writes milliseconds as "mm:ss", so 65000 gives "01:05".
     */
    public static String formatDuration(long millis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        // Seconds left after the whole minutes. Minutes are not capped at 59, so 3725000 ms gives
        // 62 min and 5 s, shown as "62:05".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(minutes);
        return String.format("%02d:%02d", minutes, seconds);
    }
}
