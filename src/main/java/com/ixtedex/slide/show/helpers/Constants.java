package com.ixtedex.slide.show.helpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.example.petarljubic.keyboardcontroller.KeyboardController;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.models.music.CroppedMusic;
import com.ixtedex.slide.show.models.music.MusicFile;

import java.util.ArrayList;

/**
 * State shared between screens: the chosen music, the user's cropped songs, the text handed from
 * the keyboard screen, and the open editor.
 */
public class Constants {
    private static Constants instance;

    /**
     * Created on first use. Synchronized, so two threads cannot each build their own instance.
     */
    public static synchronized Constants getInstance() {
        if (instance == null) instance = new Constants();
        return instance;
    }

    public EditorActivity mEditorActivity;
    // null means no music.
    public MusicFile currentMusic;
    // Row of the music list: 0 is "add music", 1 is "no music".
    public int currentMusicPosition = 1;
    /**
     * Lives as long as the process does, because the instance is static.
     */
    public ArrayList<CroppedMusic> croppedMusics = new ArrayList<>();
    public KeyboardController.TextOptions mTextOptions;
    public Bitmap currentTextBitmap;

    private Constants() {
    }

    /**
     * Opens an email to the feedback address.
     */
    public void showFeedbackMail(Activity activity) {
        // ACTION_SENDTO with a mailto: URI lets only email apps answer, and the app name goes in
        // as the subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedbackMail)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(intent);
    }
}
