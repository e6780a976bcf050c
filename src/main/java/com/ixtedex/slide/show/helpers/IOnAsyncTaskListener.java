package com.ixtedex.slide.show.helpers;

/**
 * The three steps of an AsyncHelper task.
 */
public interface IOnAsyncTaskListener {
    // On the UI thread, before the work.
    void onStart();

    // On a worker thread.
    void inProgress();

    // On the UI thread, after the work.
    void onFinish();
}
