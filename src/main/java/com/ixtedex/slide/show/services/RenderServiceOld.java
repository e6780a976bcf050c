/*
 * Renders the slideshow bitmaps held by Slideshow into an MP4 under the public Movies folder, with
 * an optional music track from Constants looped under it, as background work that runs in the
 * foreground. onHandleWork sets up the ongoing notification, registers a StopReceiver, runs
 * render() on the work thread, then unregisters the receiver. render() records hold frames and
 * transition frames for each image, then the closing frames, then the audio, and reports each
 * frame through updateProgress. updateProgress sends a local ACTION_PROGRESS broadcast and
 * refreshes the notification. The stop flag is shared between the receiver and the frame loop. A
 * render ends in one of three ways: an ACTION_DONE broadcast with the file path, an ACTION_ERROR
 * broadcast, or, after a stop request, no broadcast at all.
 */
package com.ixtedex.slide.show.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.activity.FinishActivity;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.Transition;
import com.ixtedex.slide.show.models.transitions.MaskTransition;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;

public class RenderServiceOld extends JobIntentService {
    public static final String LOG_TAG = "RenderServiceOld";

    public static final int RENDER_NOTIFICATION_ID = 1806992;
    public static final String ACTION_PROGRESS = "com.slideshow.creator.ACTION_PROGRESS";
    public static final String ACTION_DONE = "com.slideshow.creator.ACTION_DONE";
    public static final String ACTION_ERROR = "com.slideshow.creator.ACTION_ERROR";
    /**
     * Completion and error notifications are posted under this id rather than
     * RENDER_NOTIFICATION_ID, so they stay visible once the foreground notification goes away.
     */
    private static final int UPLOAD_NOTIFICATION_ID_DONE = 26051994;
    private NotificationCompat.Builder notification;
    NotificationManager notificationManager;

    private FFmpegFrameRecorder recorder;
    /**
     * Set by StopReceiver and read by the image-hold loop in render().
     */
    private boolean stop = false;

    private int sampleAudioRateInHz = 44100;
    private int imageWidth = 1024;
    private int imageHeight = 1024;
    private int frameRate = 24;
    /**
     * Turns each Bitmap into a javacv Frame that the recorder can encode.
     */
    AndroidFrameConverter converter = new AndroidFrameConverter();
    /**
     * Set by render() before recording starts; updateNotificationCompleted and the ACTION_DONE
     * broadcast read its path.
     */
    private File videoFile;
    StopReceiver receiver;

    public static Intent getIntent(Context context) {
        return new Intent(context, RenderServiceOld.class);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // On API 26 and up, the "LNA" channel is created here because the builders in onHandleWork
        // post to it. The service is also put in the foreground at once with a placeholder
        // notification, which onHandleWork later replaces.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                NotificationChannel chan = new NotificationChannel("LNA", "Primary Channel", NotificationManager.IMPORTANCE_NONE);
                chan.setLightColor(Color.GREEN);
                chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                getNotificationManager().createNotificationChannel(chan);
                int notifyId = 12344321;
                String notifyBody = "Service";
                Notification.Builder mNotifyBuilder = new Notification.Builder(this, "LNA")
                        .setContentTitle(notifyBody);
                Notification notification = mNotifyBuilder.build();
                startForeground(notifyId, notification);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Greska pri kreiranju notificationa za foreground service! \n" + e);
            }
        }
    }


    /**
     * Looks up the system service once and caches it in the field; onHandleWork also assigns the
     * field directly.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // The builder is kept in a field because the progress, completion and error methods reuse
        // it, so the title and icon carry over between updates.
        this.notification = new NotificationCompat.Builder(this, "LNA");
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        this.notification.setContentTitle(UIApplication.getApplicationName(this))
                .setContentText(getString(R.string.render))
                .setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                .setSmallIcon(R.drawable.ic_launcher)
                .setProgress(100, 0, true)
                .setOngoing(true);
        // Replaces the placeholder from onCreate with an indeterminate progress bar;
        // updateNotificationProgress switches it to a determinate one.
        startForeground(RENDER_NOTIFICATION_ID, notification.build());
        final IntentFilter filter = new IntentFilter(StopReceiver.ACTION_STOP);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        receiver = new StopReceiver();
        // The receiver is registered for every work item and unregistered when its render ends.
        registerReceiver(receiver, filter);

        render();
        // Reached after every kind of render ending: done, error, or a return from the stop check.
        unregisterReceiver(receiver);
    }

    /**
     * Calls startForeground again with the same id, which re-posts the foreground notification
     * with the new percentage; it runs once per recorded frame.
     */
    private void updateNotificationProgress(int progress) {
        this.notification
                .setContentTitle(UIApplication.getApplicationName(this))
                .setContentText(getString(R.string.render))
                .setSmallIcon(R.drawable.ic_launcher)
                .setProgress(100, progress, false)
                .setOngoing(true);
        startForeground(RENDER_NOTIFICATION_ID, notification.build());
    }

    private void updateNotificationCompleted() {
        Intent finishIntent = new Intent(this, FinishActivity.class);
        // FinishActivity receives the finished video's path under the "path" extra, the same key
        // the ACTION_DONE broadcast uses.
        finishIntent.putExtra("path", videoFile.getPath());


        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, finishIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        this.notification.setContentIntent(pendingIntent);
        this.notification.setContentTitle(UIApplication.getApplicationName(this))
                .setContentText(getString(R.string.video_ready))
                .setSmallIcon(R.drawable.ic_launcher)
                .setProgress(0, 0, false)
                .setOngoing(false);
        notificationManager.notify(UPLOAD_NOTIFICATION_ID_DONE, notification.build());
    }

    private void updateNotificationError() {
        // Removes the ongoing render notification before posting a non-ongoing error notice under
        // the done id.
        stopForeground(true);
        this.notification.setContentTitle(UIApplication.getApplicationName(this))
                .setContentText("Error loading")
                .setSmallIcon(R.drawable.ic_launcher)
                .setProgress(0, 0, false)
                .setOngoing(false);
        notificationManager.notify(UPLOAD_NOTIFICATION_ID_DONE, notification.build());
    }

    /**
     * Runs on the work thread. It writes a MovieName/videoMILLIS.mp4 file, and the folder name
     * comes from makeNameForFolderFromAppName. Any exception, including a missing music file or a
     * failed grab or record, lands in the catch block at the end.
     */
    public void render() {
        FrameGrabber grabber = null;
        try {
            File subFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath(),
                    makeNameForFolderFromAppName(UIApplication.getApplicationName(getApplicationContext())));
            if (!subFolder.exists()) {
                subFolder.mkdir();
            }
            videoFile = new File(subFolder, "/video" + Calendar.getInstance().getTimeInMillis() + ".mp4");

            // The last argument is the audio channel count (mono). The recorder encodes 1024x1024
            // MPEG-4 at 16 fps, and every frame count below is based on that 16.
            recorder = new FFmpegFrameRecorder(videoFile,
                    imageWidth, imageHeight, 1);
            recorder.setFormat("mp4");
            // With imageHeight 1024 this gives 1024 * 10 * 1024 = 10,485,760 bits per second.
            recorder.setVideoBitrate(imageHeight * 10 * 1024);
            recorder.setFrameRate(16);
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
            if (Constants.getInstance().currentMusic != null && Constants.getInstance().currentMusic.path != null) {
                File audioFile = new File(Constants.getInstance().currentMusic.path);
                // A missing music file ends rendering through the error path below.
                if (!audioFile.exists()) {
                    throw new FileNotFoundException(audioFile.getPath());
                }
                grabber = new FFmpegFrameGrabber(audioFile.getPath());
                grabber.setFrameRate(1);
            }

            if (grabber != null) {
                grabber.start();
                // The sample rate is set before recorder.start(), which configures the audio
                // stream with it.
                recorder.setSampleRate(grabber.getSampleRate());
            }
            recorder.start();
            long startTime = System.currentTimeMillis();
            long videoTS = 0;
            long audioTimestamp = 0;
            long grabberTotalTimestamp = 0;

            int numberOfImages;
            // With hasLastSlide set, the last bitmap is kept out of the image-and-transition
            // sequence and is only shown at the very end. For example, 4 bitmaps give
            // numberOfImages = 3.
            if (getResources().getBoolean(R.bool.hasLastSlide)) {
                numberOfImages = Slideshow.getInstance().bitmapsToSave.size() - 1;
            } else {
                numberOfImages = Slideshow.getInstance().bitmapsToSave.size();
            }
            // Transition length in frames at 16 fps; 500 ms gives (0.5) * 16 = 8 frames.
            int transitionFrames = (int) ((Slideshow.getInstance().getTransitionDuration() / 1000f) * 16);
            // Estimated total used only for progress. For example, 3 images at 2000 ms each with 8
            // transition frames give 3 * (32 + 8) = 120 frames.
            int numberOfFrames = numberOfImages * (int) (16 * (Slideshow.getInstance().getImageDuration()) / 1000
                    + transitionFrames);
            int frames = 0;
            float progress = 0;
            // Every image except the last in the sequence is held for its duration, then followed
            // by its transition. With numberOfImages = 3, indices 0 and 1 get transitions, and
            // image 2 is handled after the loop.
            for (int j = 0; j < numberOfImages - 1; j++) {
                for (int i = 0; i < 16 * (Slideshow.getInstance().getImageDuration()) / 1000; i++) {
                    // A stop request ends the render here: the recorder and grabber are closed and
                    // no further frame is recorded.
                    if (stop) {
                        if (notificationManager != null)
                            notificationManager.cancelAll();
                        stopSelf();
                        if (grabber != null) {
                            grabber.stop();
                        }
                        recorder.stop();
                        recorder.release();
                        return;
                    }
                    recorder.record(converter.convert(Slideshow.getInstance().bitmapsToSave.get(j)));
                    progress = (frames) / (float) numberOfFrames;
                    updateProgress(progress);
                    frames++;
                }
                // A mutable copy is drawn on, so the bitmap in bitmapsToSave stays unchanged for
                // later use.
                Bitmap bmap = Slideshow.getInstance().bitmapsToSave.get(j)
                        .copy(Slideshow.getInstance().bitmapsToSave.get(j).getConfig(), true);
                Canvas canvasOverlay = new Canvas(bmap);

                // Transition j sits between image j and the next one; a MaskTransition is given
                // the application context before its first draw.
                Transition transition = Slideshow.getInstance().mTransitions.get(j);
                if (transition instanceof MaskTransition) {
                    ((MaskTransition) transition).setMask(getApplicationContext());
                }
                for (int i = 0; i < transitionFrames; i++) {
                    // The fraction runs from 0 up to (n-1)/n and never reaches 1. For example,
                    // with 8 frames it runs 0, 0.125, ... 0.875. Each draw paints over the same
                    // canvas, so earlier draws remain underneath.
                    transition.draw(canvasOverlay, i / ((float) transitionFrames));
                    recorder.record(converter.convert(bmap));
                    progress = (frames) / (float) numberOfFrames;
                    updateProgress(progress);
                    frames++;
                }
            }

            // Without a last slide, the closing frames hold the final bitmap for one image
            // duration; this is the last image of the sequence, so it gets a normal hold.
            int numberOfOutroFrames = (int) ((Slideshow.getInstance().getImageDuration()) * 16 / 1000);
            if (getResources().getBoolean(R.bool.hasLastSlide)) {
                for (int i = 0; i < 16 * (Slideshow.getInstance().getImageDuration()) / 1000; i++) {
                    recorder.record(converter.convert(Slideshow.getInstance().bitmapsToSave.get(numberOfImages - 1)));
                    progress = (frames) / (float) numberOfFrames;
                    updateProgress(progress);
                    frames++;
                }
                // With a last slide, image numberOfImages-1 has just been held for its duration
                // above. The extra final bitmap then gets 16 frames, which is one second at 16
                // fps.
                numberOfOutroFrames = 16;
            }
            for (int i = 0; i < numberOfOutroFrames; i++) {
                recorder.record(converter.convert(Slideshow.getInstance().bitmapsToSave.get(Slideshow.getInstance().bitmapsToSave.size() - 1)));
                progress = (frames) / (float) numberOfFrames;
                updateProgress(progress);
                frames++;
            }
            if (grabber != null) {
                // Loop the music track from the start until it covers the whole video
                videoTS = recorder.getTimestamp();
                recorder.setTimestamp(0);
                while (audioTimestamp < videoTS) {
                    try {
                        Frame frame = grabber.grabFrame();
                        if (frame == null) {
                            // When the track ends, its length is added to the offset and the
                            // grabber restarts, so the music loops; audioTimestamp keeps rising
                            // across loops.
                            grabberTotalTimestamp += grabber.getTimestamp();
                            grabber.restart();
                            frame = grabber.grabFrame();
                        }
                        // A null frame right after a restart, for example an empty track, has
                        // nothing to repeat, and ends the render through the error path, as a
                        // failed grab or record does.
                        if (frame != null) {
                            recorder.setTimestamp(audioTimestamp);
                            recorder.record(frame);
                            // Frames are recorded until this running total reaches videoTS. With a
                            // 3 s track and an 8 s video, the track plays through twice, and part
                            // of a third pass covers the rest.
                            audioTimestamp = grabberTotalTimestamp + grabber.getTimestamp();
                        } else {
                            throw new IllegalStateException("no audio frames");
                        }
                    } catch (Exception e) {
                        throw e;
                    }

                }
            }
            // One more frame of the final bitmap is recorded after the audio pass, but only when a
            // last slide is used.
            if (getResources().getBoolean(R.bool.hasLastSlide)) {
                Frame frame2 = converter.convert(Slideshow.getInstance().bitmapsToSave.get(Slideshow.getInstance().bitmapsToSave.size() - 1));
                if (frame2 != null)
                    recorder.record(frame2);
            }

            if (grabber != null) {
                grabber.stop();
            }
            recorder.stop();
            recorder.release();

            Log.i("KRAJ", "Vreme: " + (System.currentTimeMillis() - startTime));
            // Asks the media scanner to index the new file so that gallery apps can list it; the
            // completion callback does nothing.
            MediaScannerConnection.scanFile(this,
                    new String[]{videoFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            // The completion notice is posted before ACTION_DONE goes out, and both carry the same
            // file path.
            updateNotificationCompleted();
            Intent resultIntent = new Intent();
            resultIntent.putExtra("path", videoFile.getPath());
            resultIntent.setAction(ACTION_DONE);
            LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);

        } catch (Exception e) {
            e.printStackTrace();
            // Frees the encoder and decoder after a failure. Exceptions from this cleanup are only
            // printed, so the error notice and the ACTION_ERROR broadcast still go out.
            try {
                if (grabber != null) {
                    grabber.stop();
                }
                recorder.stop();
                recorder.release();
            } catch (FrameRecorder.Exception | FrameGrabber.Exception e1) {
                e1.printStackTrace();
            }
            updateNotificationError();
            Intent resultIntent = new Intent();
            resultIntent.setAction(ACTION_ERROR);
            LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);
        }
    }

    /**
     * Keeps only letters and digits, in their original order; for example, "Slide Show!" becomes
     * "SlideShow".
     */
    public String makeNameForFolderFromAppName(String appName) {
        String folderName = "";

        for (int i = 0; i < appName.length(); i++) {
            if (Character.isLetterOrDigit(appName.charAt(i))) {
                folderName += appName.charAt(i);
            }
        }

        return folderName;
    }

    private void updateProgress(@FloatRange(from = 0.0F, to = 1.0F) float progress) {
        final Intent resultIntent = new Intent();
        resultIntent.setAction(ACTION_PROGRESS);
        // Progress is a fraction from 0 to 1 turned into a whole percentage by truncation; for
        // example, 0.537 becomes 53.
        final int progressValue = (int) (progress * 100);
        // The broadcast value is capped at 99, so listeners never see 100 from a progress update;
        // completion arrives through ACTION_DONE.
        resultIntent.putExtra("progress", Math.min(progressValue, 99));
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);

        // The notification gets the uncapped percentage.
        updateNotificationProgress(progressValue);
    }

    /**
     * Registered by onHandleWork for the "stop" action while a render runs. It only raises the
     * flag, and the render loop acts on it at its next hold frame.
     */
    public class StopReceiver extends BroadcastReceiver {
        public static final String ACTION_STOP = "stop";

        @Override
        public void onReceive(Context context, Intent intent) {
            stop = true;
        }
    }
}
