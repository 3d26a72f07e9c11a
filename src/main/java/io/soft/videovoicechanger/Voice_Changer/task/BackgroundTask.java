/*
 * Adapts a TaskListener to AsyncTask: each lifecycle step is forwarded to the listener, which must
 * not be null.
 */
package io.soft.videovoicechanger.Voice_Changer.task;

import android.os.AsyncTask;

/**
 * Runs a TaskListener's steps as an AsyncTask.
 */
public class BackgroundTask extends AsyncTask<Void, Void, Void> {
    private TaskListener listener;

    public BackgroundTask(TaskListener listener) {
        this.listener = listener;
    }

    protected void onPreExecute() {
        this.listener.onPreExecute();
    }

    /**
     * Runs on the worker thread; the listener's work has no result, so null is returned.
     */
    protected Void doInBackground(Void... voids) {
        this.listener.onDoInBackground();
        return null;
    }

    protected void onPostExecute(Void result) {
        this.listener.onPostExecute();
    }
}
