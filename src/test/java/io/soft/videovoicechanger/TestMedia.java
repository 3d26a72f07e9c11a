/*
 * Makes test clips and measures media by running ffmpeg and ffprobe as child processes, all
 * through run, which throws with the command and its output on a non-zero exit.
 */
package io.soft.videovoicechanger;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** Makes and measures the media that the tests feed the app, with Debian's ffmpeg. */
public final class TestMedia {

    /** A video of the given length: a moving test picture (a key frame each second) and a 440 Hz tone. */
    public static File makeVideo(File out, int seconds) throws Exception {
        // -y overwrites the file, which TemporaryFolder.newFile has already created empty.
        run("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "mpeg4", "-g", "10", "-c:a", "aac", "-shortest", out.getAbsolutePath());
        return out;
    }

    /** The length of a media file in seconds. */
    public static double duration(File media) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", media.getAbsolutePath()).trim());
    }

    /** Runs a command to its end and returns what it printed; fails on a non-zero exit. */
    public static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reading all the output before waitFor keeps a tool that prints a lot from blocking on a
        // full pipe; since stderr is merged in, duration relies on -v error to leave only the
        // number.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + "\n" + output);
        }
        return output;
    }
}
