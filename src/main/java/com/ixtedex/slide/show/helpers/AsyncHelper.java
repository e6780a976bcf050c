package com.ixtedex.slide.show.helpers;

import android.os.AsyncTask;

/**
 * Runs a listener's work in the background as soon as it is built. Build it on the UI thread.
 * Tasks run one after another, in the order they were built.
 */
public class AsyncHelper extends AsyncTask<Void, Void, Void> {
    private final IOnAsyncTaskListener listener;

    public AsyncHelper(IOnAsyncTaskListener listener) {
        this.listener = listener;
        // Runs in the constructor, so each instance starts once; an AsyncTask cannot be executed
        // twice.
        execute();
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // inProgress runs on a background thread, while onStart and onFinish run on the UI thread.
        listener.inProgress();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        listener.onFinish();
    }
}
