/*
 * Callbacks for a trim operation: its start, the resulting file's Uri, cancellation and playback
 * errors.
 */
package io.soft.videovoicechanger.Video_Voice.videotrimmer.interfaces;

import android.net.Uri;

public interface OnTrimVideoListener {

    void onTrimStarted();

    void getResult(final Uri uri);

    void cancelAction();

    /**
     * Called when the video can't be played.
     */
    void onError(final String message);
}
