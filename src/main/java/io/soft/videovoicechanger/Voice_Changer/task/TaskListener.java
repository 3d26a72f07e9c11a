/*
 * Defines the steps that BackgroundTask runs in order for one job.
 */
package io.soft.videovoicechanger.Voice_Changer.task;

/**
 * The steps of a BackgroundTask: onPreExecute and onPostExecute on the main thread,
 * onDoInBackground on a worker thread between them.
 */
public interface TaskListener {
    void onPreExecute();

    void onDoInBackground();

    void onPostExecute();
}
