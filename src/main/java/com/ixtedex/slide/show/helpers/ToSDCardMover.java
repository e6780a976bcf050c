/*
 * Copies one bundled song from the assets into the music cache folder on a background thread, and
 * hands its absolute path to the listener on the main thread. A file of that name already in the
 * folder is reused without copying. A failed copy is logged, and the listener is not called at
 * all.
 */
package com.ixtedex.slide.show.helpers;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixtedex.slide.show.dialogs.MusicDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies assets/songs/<name> to MusicDialog.getCacheFolderPath(context)/<name>, unless that file is
 * already there. The listener runs in onPostExecute, so it may be set right after the task is
 * executed.
 */
public class ToSDCardMover extends AsyncTask<Void, Void, String> {
    private final Context context;
    private final String assetName;
    private TaskCompleteListener taskCompleteListener;

    public interface TaskCompleteListener {
        void onLoadFromAssetsComplete(String path);
    }

    public ToSDCardMover(Context context, String assetName) {
        // Only the application context is kept, so the running task holds no activity.
        this.context = context.getApplicationContext();
        this.assetName = assetName;
    }

    public void setTaskCompleteListener(TaskCompleteListener taskCompleteListener) {
        this.taskCompleteListener = taskCompleteListener;
    }

    @Override
    protected String doInBackground(Void... voids) {
        File target = new File(MusicDialog.getCacheFolderPath(context), assetName);
        if (target.exists()) {
            return target.getAbsolutePath();
        }
        try (InputStream in = context.getAssets().open("songs/" + assetName);
             OutputStream out = new FileOutputStream(target)) {
            // Streams in 8 KB chunks; read returns -1 at the end of the asset, and only the bytes
            // actually read are written.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e("ToSDCardMover", "Cannot copy " + assetName, e);
            // null marks the failure for onPostExecute, which then skips the listener.
            return null;
        }
        return target.getAbsolutePath();
    }

    @Override
    protected void onPostExecute(String path) {
        if (path != null && taskCompleteListener != null) {
            taskCompleteListener.onLoadFromAssetsComplete(path);
        }
    }
}
