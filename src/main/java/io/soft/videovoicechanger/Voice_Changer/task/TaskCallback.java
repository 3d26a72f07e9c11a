/*
 * A single callback that tells a caller some work has finished.
 */
package io.soft.videovoicechanger.Voice_Changer.task;

public interface TaskCallback {
    void onDone();
}
