/*
 * Lets the user pick a time range of an audio track and saves that range as a new audio file
 * registered with the MediaStore. The constructor turns the track's path into a plain file path,
 * onCreate sizes the range bar in seconds, and the first window focus loads the track into a
 * SoundFile on a background thread behind a cancellable progress dialog. The crop button acts only
 * once that load has set mSoundFile. It converts the chosen seconds to frames, writes and re-reads
 * the output through AsyncHelper, and records the result in croppedMusic and the shared cropped
 * list. It then closes the dialog, which pauses playback.
 */
package com.ixtedex.slide.show.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.customComponents.RangeSeekBar;
import com.ixtedex.slide.show.helpers.AsyncHelper;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.IOnAsyncTaskListener;
import com.ixtedex.slide.show.helpers.MusicController;
import com.ixtedex.slide.show.helpers.soundfile.SoundFile;
import com.ixtedex.slide.show.models.music.CroppedMusic;

import java.io.File;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;

public class CropDialog extends Dialog {
    private ImageView close;
    private TextView songName;
    private ImageView crop;
    private RangeSeekBar rangeSeekBar;
    private Context mContext;
    /**
     * Makes onWindowFocusChanged start the load only on the first focus gain; later focus changes,
     * such as the crop dialog regaining focus after the progress dialog closes, do nothing.
     */
    private boolean firstInit = true;


    private void findViews() {
        close = findViewById(R.id.close);
        songName = findViewById(R.id.songName);
        crop = findViewById(R.id.crop);
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
    }

    public CropDialog(Context mContext, CroppedMusic croppedMusic) {
        super(mContext, R.style.Dialog);
        this.mContext = mContext;
        this.croppedMusic = croppedMusic;
        mFilename = croppedMusic.originalPath.replaceFirst("file://", "").replaceAll("%20", " ");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_crop);
        findViews();

        setSeekBars();
        rangeSeekBar.setMusicFile(croppedMusic);

        songName.setText(croppedMusic.name);
        songName.setTextColor(ContextCompat.getColor(mContext, R.color.songTitleColor));


        crop.setOnClickListener(onCropClickListener);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstInit) {
            firstInit = false;
            mLoadingLastUpdateTime = getCurrentTime();
            mLoadingKeepGoing = true;
            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setTitle(R.string.progress_dialog_loading);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling only clears the flag; the loader sees it the next time it
                            // calls reportProgress, which then returns false.
                            mLoadingKeepGoing = false;
                        }
                    });
            mProgressDialog.show();
            final SoundFile.ProgressListener listener =
                    new SoundFile.ProgressListener() {
                        public boolean reportProgress(double fractionComplete) {
                            long now = getCurrentTime();
                            // Throttles bar updates to at most one per 100 ms; with the default
                            // max of 100 and fractionComplete 0.42, the bar is set to 42.
                            if (now - mLoadingLastUpdateTime > 100) {
                                mProgressDialog.setProgress(
                                        (int) (mProgressDialog.getMax() * fractionComplete));
                                mLoadingLastUpdateTime = now;
                            }
                            return mLoadingKeepGoing;
                        }
                    };

            // Load the sound file in a background thread
            new Thread() {
                public void run() {
                    try {
                        File mFile = new File(mFilename);
                        // mSoundFile stays null if loading fails or is cancelled. secondsToFrames
                        // reads it, so the crop button does nothing until this load has finished.
                        mSoundFile = SoundFile.create(mFile.getAbsolutePath(), listener);

                        if (mSoundFile == null) {
                            mProgressDialog.dismiss();
                            return;
                        }
                    } catch (final Exception e) {
                        mProgressDialog.dismiss();
                        e.printStackTrace();
                        return;
                    }
                    // The progress dialog is dismissed on each exit path of the loader: null
                    // result, exception, or success.
                    mProgressDialog.dismiss();
                }
            }.start();

        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pauses whatever MusicController is playing, whether the dialog closes by the close
        // button, by back, or after a crop.
        MusicController.getInstance().pauseMusic();

    }


    private void setSeekBars() {
        long start = 0;
        // Range is in whole seconds by integer division, so a duration of 95500 gives 0 to 95.
        long end = croppedMusic.duration / 1000;
        rangeSeekBar.setRangeValues(start, end);
    }


    /**
     * Written by the cancel listener on the UI thread and read by the loader's progress listener;
     * true while the load may continue.
     */
    private boolean mLoadingKeepGoing;

    private ProgressDialog mProgressDialog;
    private SoundFile mSoundFile;
    /**
     * Time of the last progress bar update, in milliseconds from getCurrentTime, used for the 100
     * ms throttle.
     */
    private long mLoadingLastUpdateTime;
    private String mFilename;


    private long getCurrentTime() {
        // Monotonic milliseconds from System.nanoTime; only the difference between two calls is
        // meaningful, not the wall-clock time.
        return System.nanoTime() / 1000000;
    }

    private int secondsToFrames(double seconds) {
        // Rounds to the nearest frame: 10 s at 44100 Hz with 1024 samples per frame is 430.66,
        // plus 0.5 gives 431.16, truncated to 431.
        return (int)
                (1.0
                        * seconds
                        * mSoundFile.getSampleRate()
                        / mSoundFile.getSamplesPerFrame()
                        + 0.5);
    }


    View.OnClickListener onCropClickListener = new View.OnClickListener() {
        public void onClick(View sender) {
            if (mSoundFile == null)
                return;
            // A null name still yields a title; makeRingtoneFilename later strips its spaces and
            // punctuation.
            if (croppedMusic.name != null)
                saveRingtone("Cropped " + croppedMusic.name);
            else
                saveRingtone("Cropped song ");
            rangeSeekBar.stopAnimationSongPlay();
        }
    };


    /**
     * The track being cropped; saveRingtone overwrites its name and path with the new file's and
     * adds this same object to Constants.croppedMusics.
     */
    private CroppedMusic croppedMusic;

    private void saveRingtone(final CharSequence title) {
        // Selected bounds are in seconds, matching the range set in setSeekBars.
        double startTime = rangeSeekBar.getSelectedMinValue();
        double endTime = rangeSeekBar.getSelectedMaxValue();

        final int startFrame = secondsToFrames(startTime);
        final int endFrame = secondsToFrames(endTime);
        // Length in whole seconds, rounded: start 2.0 and end 12.4 give 10.4 + 0.5 = 10.9, stored
        // as 10.
        final int duration = (int) (endTime - startTime + 0.5);
        findViewById(R.id.progressContainer).setVisibility(View.VISIBLE);


        IOnAsyncTaskListener listener = new IOnAsyncTaskListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void inProgress() {
                // Both attempts target a .wav name; the first writes with WriteFile, the fallback
                // with WriteWAVFile.
                String outPath = makeRingtoneFilename(title, ".wav");

                boolean fallbackToWAV = false;

                File outFile = new File(outPath);
                try {
                    // Writes endFrame - startFrame frames from startFrame, so a selection of
                    // frames 431 to 862 writes 431 frames.
                    mSoundFile.WriteFile(outFile, startFrame, endFrame - startFrame);
                } catch (Exception e) {
                    // log the error and try to create a .wav file instead
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    StringWriter writer = new StringWriter();
                    e.printStackTrace(new PrintWriter(writer));
                    Log.e("Ringdroid", "Error: Failed to create " + outPath);
                    Log.e("Ringdroid", writer.toString());
                    fallbackToWAV = true;
                }

                // Write a WAV file if the first attempt failed.
                if (fallbackToWAV) {
                    // The partial file was deleted, so the first free name found here normally
                    // matches the first path again.
                    outPath = makeRingtoneFilename(title, ".wav");
                    File mOutputFile = new File(outPath);
                    try {
                        mSoundFile.WriteWAVFile(mOutputFile,
                                startFrame, endFrame - startFrame);
                    } catch (Exception e) {

                        // Creating the .wav file also failed; log it, remove it and exit.
                        if (mOutputFile.exists()) {
                            mOutputFile.delete();
                        }
                        Log.e("Ringdroid", "Error: Failed to create " + outPath, e);
                        return;
                    }
                }

                // Try to load the new file to make sure it worked
                try {
                    // The listener always returns true so the re-read runs to the end; only an
                    // exception stops the save, and the returned SoundFile is discarded.
                    SoundFile.create(outPath, new SoundFile.ProgressListener() {
                        @Override
                        public boolean reportProgress(double fractionComplete) {
                            return true;
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }


                // Reached only when a file was written and re-read without an exception;
                // croppedMusic gets its new name and path before it joins the shared list.
                afterSavingRingtone(title, outPath, duration);
                Constants.getInstance().croppedMusics.add(croppedMusic);

            }

            @Override
            public void onFinish() {
                // new Handler() binds to the looper of the thread that calls onFinish; the dialog
                // stays up 500 ms after the work ends before dismissing.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CropDialog.this.dismiss();
                    }
                }, 500);
            }
        };
        new AsyncHelper(listener);
    }

    private String makeRingtoneFilename(CharSequence title, String extension) {
        String subDir;
        // Shared external storage root, given a trailing slash if it lacks one.
        String externalRootDir = Environment.getExternalStorageDirectory().getPath();
        if (!externalRootDir.endsWith("/")) {
            externalRootDir += "/";
        }
        subDir = "media/audio/music/";
        String parentDir = externalRootDir + subDir;

        // Create the parent directory
        File parentDirFile = new File(parentDir);
        // The return value of mkdirs is ignored; the isDirectory check below decides whether the
        // folder is used.
        parentDirFile.mkdirs();

        // If we can't write to that special path, try just writing directly to the sdcard
        if (!parentDirFile.isDirectory()) {
            parentDir = externalRootDir;
        }

        // Turn the title into a filename
        String filename = "";
        // Keeps only letters and digits, so "Cropped My Song!" becomes "CroppedMySong".
        for (int i = 0; i < title.length(); i++) {
            if (Character.isLetterOrDigit(title.charAt(i))) {
                filename += title.charAt(i);
            }
        }

        // Try to make the filename unique
        String path = null;
        // Tries CroppedMySong.wav, then CroppedMySong1.wav up to CroppedMySong99.wav; a path that
        // opens for reading counts as taken. If all 100 open, null is returned.
        for (int i = 0; i < 100; i++) {
            String testPath;
            if (i > 0)
                testPath = parentDir + filename + i + extension;
            else
                testPath = parentDir + filename + extension;

            try {
                RandomAccessFile f = new RandomAccessFile(new File(testPath), "r");
                f.close();
            } catch (Exception e) {
                // Good, the file didn't exist
                path = testPath;
                break;
            }
        }

        return path;
    }

    private void afterSavingRingtone(CharSequence title,
                                     String outPath,
                                     int duration) {
        // File.length gives 0 for a missing file, so SIZE is 0 in that case.
        File file = new File(outPath);
        long fileSize = file.length();

        String mimeType;
        // saveRingtone only asks for .wav names, so audio/wav is the branch it takes.
        if (outPath.endsWith(".m4a")) {
            mimeType = "audio/mp4a-latm";
        } else if (outPath.endsWith(".wav")) {
            mimeType = "audio/wav";
        } else {
            // There should only be .m4a and .wav output files.
            mimeType = "audio/mpeg";
        }
        String artist = UIApplication.getApplicationName(mContext);



        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, outPath);
        values.put(MediaStore.MediaColumns.TITLE, title.toString());
        // The in-memory model takes the new title as well, so the cropped entry is listed under
        // "Cropped ..." rather than the source track's name.
        croppedMusic.name = title.toString();

        values.put(MediaStore.MediaColumns.SIZE, fileSize);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // duration is in seconds; MediaStore takes milliseconds.
        values.put(MediaStore.Audio.Media.DURATION, duration * 1000);
        // Marks the file as music only, not as a ringtone, notification or alarm sound.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);

        // getContentUriForPath picks the internal or external audio table from where outPath lies.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(outPath);
        try {
            // A failed insert, including a NullPointerException from a null Uri, is swallowed by
            // the empty catch.
            croppedMusic.path = mContext.getContentResolver().insert(uri, values).getPath();
        } catch (Exception e) {
        }
        // Whatever the insert returned, path ends up as the file's location on disk.
        croppedMusic.path = outPath;


    }
}
