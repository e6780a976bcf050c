/*
 * Renders the current slideshow to an MP4 file in the background and reports progress through
 * local broadcasts and a notification. startService() schedules a job, and onStartJob() posts the
 * first notification and starts an AsyncTask whose background thread calls render(). render()
 * reads slides, transitions and durations from the Slideshow singleton and the music path from
 * Constants. It writes video frames and then looped audio through FFmpegFrameRecorder, and ends
 * with an ACTION_DONE or ACTION_ERROR broadcast. Cancellation goes from onStopJob() through the
 * task's cancelled flag, which updateProgress() checks on every frame.
 */
package com.ixtedex.slide.show.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.FloatRange;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.activity.FinishActivity;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.Transition;
import com.ixtedex.slide.show.models.transitions.MaskTransition;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.bytedeco.javacv.FrameGrabber;
import org.bytedeco.javacv.FrameRecorder;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RenderService extends JobService {

    private final static int UPLOAD_NOTIFICATION_ID_DONE = 26051994;
    public static final int RENDER_NOTIFICATION_ID = 1806992;
    public static final String LOG_TAG = "RenderService";

    /**
     * Set in onCreate through getNotificationManager(). The notification methods use it directly
     * and assume it is already set.
     */
    NotificationManager notificationManager;
    /**
     * On API 26 and up, it is built in onStartJob and reused for each progress update;
     * updateNotificationCompleted replaces it.
     */
    Notification.Builder builder;
    /**
     * Below API 26, this compat builder is created in onStartJob and reused for progress and
     * completion.
     */
    private NotificationCompat.Builder notification;
    private static final boolean USE_JOB_SCHEDULER = true;

    public static final String ACTION_PROGRESS = "com.slideshow.creator.ACTION_PROGRESS";
    public static final String ACTION_DONE = "com.slideshow.creator.ACTION_DONE";
    public static final String ACTION_ERROR = "com.slideshow.creator.ACTION_ERROR";
    /**
     * Set for each job in onStartJob. onStopJob cancels it, and updateProgress reads its cancelled
     * flag.
     */
    private MJobExecutor executor;
    public static Intent getIntent(Context context) {
        return new Intent(context, RenderService.class);
    }

    private static final String CHANNEL_ONE_ID = "com.slideshow.creator";
    String CHANNEL_ID = "LNA";
    String CHANNEL_NAME = "Primary Channel";

    private File videoFile;
    private FFmpegFrameRecorder recorder;

    private int sampleAudioRateInHz = 44100;
    /**
     * Width and height of the output video in pixels, passed to the recorder in render().
     */
    private int imageWidth = 1024;
    private int imageHeight = 1024;
    private int frameRate = 24;

    AndroidFrameConverter converter;

    public RenderService() {
        // One converter is kept for the service and used for every frame that render() records.
        converter = new AndroidFrameConverter();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetching the manager here also creates the notification channel before onStartJob posts
        // to it.
        getNotificationManager();
    }

    public static void startService(Context context) {

        // On API 26 and up work goes through JobScheduler; below it RenderServiceOld renders as a
        // plain started service, since a started JobService never gets onStartJob.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && USE_JOB_SCHEDULER) {
            Log.i(LOG_TAG, "usao u use job scheduler");
            scheduleJob(context);
        } else
            context.startService(RenderServiceOld.getIntent(context));
    }

    /**
     * A minimum latency of 0 and an override deadline of 1000 ms let the job run at once or within
     * about a second, with no other constraints. If the scheduler lookup returns null, nothing is
     * scheduled.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void scheduleJob(Context context) {
        ComponentName componentName = new ComponentName(context, RenderService.class);
        // Job id 32165445 must match the id cancelled in onPostExecute and by the editor's cancel.
        JobInfo info = new JobInfo.Builder(32165445, componentName)
                .setMinimumLatency(0)
                .setOverrideDeadline(1000)
                .build();

        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (scheduler != null)
            scheduler.schedule(info);
    }

    /**
     * Returns the manager, looking it up only once. On API 26 and up, the first call also
     * registers channel CHANNEL_ID at default importance, which every later Notification.Builder
     * refers to.
     */
    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel chan = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                chan.setLightColor(Color.GREEN);
                chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
                notificationManager.createNotificationChannel(chan);
            }
        }

        return notificationManager;
    }


    /**
     * Uses the builder made in onStartJob, so it must not run before a job has started. On API 26
     * and up the progress replaces notification 1250; below that, the foreground notification is
     * refreshed.
     */
    private void updateNotificationProgress(int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int NOTIFICATION_ID = 1250;
            builder.setProgress(100, progress, false);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } else {
            notification.setContentTitle(UIApplication.getApplicationName(this))
                    .setContentText(getString(R.string.render))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setProgress(100, progress, false)
                    .setOngoing(true);
            startForeground(RENDER_NOTIFICATION_ID, notification.build());
        }
    }

    private void updateNotificationCompleted() {
        // Tapping the notification opens FinishActivity with the video path, so render() must
        // already have set videoFile.
        Intent finishIntent = new Intent(this, FinishActivity.class);
        finishIntent.putExtra("path", videoFile.getPath());
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, finishIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new Notification.Builder(this, CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(UIApplication.getApplicationName(this))
                    .setContentText(getString(R.string.video_ready))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            // Posting under the same id as the progress notification replaces it with the finished
            // one.
            int NOTIFICATION_ID = 1250;
            builder.setAutoCancel(true);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        } else {
            notification.setContentIntent(pendingIntent)
                    .setContentTitle(UIApplication.getApplicationName(this))
                    .setContentText(getString(R.string.video_ready))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setProgress(0, 0, false)
                    .setOngoing(false);
            // Below API 26, the finished notification gets its own id, separate from the
            // foreground one.
            notificationManager.notify(UPLOAD_NOTIFICATION_ID_DONE, notification.build());
        }
    }

    private void updateNotificationError() {
        // Leaves the foreground state but keeps its notification posted, so the error notice can
        // follow.
        stopForeground(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int NOTIFICATION_ID = 1250;
            Notification.Builder builder2 = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(UIApplication.getApplicationName(this))
                    .setContentText("Error loading")
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setProgress(0, 0, false)
                    .setOngoing(false)
                    .setAutoCancel(true);
            notificationManager.notify(NOTIFICATION_ID, builder2.build());
        } else {

            NotificationCompat.Builder builder2 =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(UIApplication.getApplicationName(this))
                            .setContentText("Error loading")
                            .setDefaults(Notification.DEFAULT_ALL);

            notificationManager.notify(1250, builder2.build());
        }
    }

    /**
     * Runs on the AsyncTask thread and builds the video in order. It writes a fixed run of frames
     * for each slide, then the transition frames into the next slide, then the closing slide
     * frames, then the music repeated from a zero timestamp up to the video's length. Any
     * exception, including the cancel raised by updateProgress(), stops the grabber and recorder
     * and reports an error instead of a finished file.
     */
    public void render() {
        FrameGrabber grabber = null;
        try {
            // The folder is in the public Movies directory and is named from the app name with
            // only letters and digits kept. mkdir creates that single level only.
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath(), makeNameForFolderFromAppName(UIApplication.getApplicationName(getApplicationContext())));
            if (!dir.exists()) {
                dir.mkdir();
            }
            // The current time in milliseconds gives each render a new file name.
            videoFile = new File(dir, "/video" + Calendar.getInstance().getTimeInMillis() + ".mp4");

            // The last argument sets one audio channel for the output.
            recorder = new FFmpegFrameRecorder(videoFile, imageWidth, imageHeight, 1);
            recorder.setFormat("mp4");
            // 10485760 is 10 × 1024 × 1024 bits per second.
            recorder.setVideoBitrate(10485760);
            // Every frame count below uses the same 16 frames per second.
            recorder.setFrameRate(16d);
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);

            if (Constants.getInstance().currentMusic != null && Constants.getInstance().currentMusic.path != null) {
                File audioFile = new File(Constants.getInstance().currentMusic.path);
                // A music path that no longer exists ends rendering through the error path below.
                if (!audioFile.exists()) throw new FileNotFoundException(audioFile.getPath());
                grabber = new FFmpegFrameGrabber(audioFile
                        .getPath());
                grabber.setFrameRate(1);
            }

            if (grabber != null) {
                grabber.start();
                // The sample rate is read from the grabber once the file is open, and set before
                // recorder.start() configures the audio stream with it.
                recorder.setSampleRate(grabber.getSampleRate());
            }

            recorder.start();

            long startTime = System.currentTimeMillis();

            // With a last slide, numSlide leaves out the final bitmap. For example, 5 bitmaps give
            // numSlide 4: the loop below covers slides 0 to 2 with transitions, slide 3 follows
            // without one, and bitmap 4 gets 16 frames.
            int numSlide = getResources().getBoolean(R.bool.hasLastSlide) ? Slideshow.getInstance().bitmapsToSave.size() - 1 : Slideshow.getInstance().bitmapsToSave.size();

            // Transition length in frames; for example, 1000 ms gives 1.0 × 16 = 16 frames. The
            // cast drops fractions, so 1100 ms gives 17.6, which becomes 17.
            int frameTransition = (int) (((float) Slideshow.getInstance().getTransitionDuration() / 1000) * 16);

            // An estimated total used only to scale progress. For example, 4 slides with 3000 ms
            // images and 16-frame transitions give 4 × (48 + 16) = 256.
            int allFrames = (int) (numSlide * (Slideshow.getInstance().getImageDuration() * 16 / 1000 + frameTransition));

            float framesCreated = 0;
            // The last counted slide is left out here, because a transition needs a slide after
            // it.
            for (int i = 0; i < numSlide - 1; i++) {

                // Still frames per slide are imageDuration × 16 / 1000, so 3000 ms gives 48
                // frames.
                for (int j = 0; j < Slideshow.getInstance().getImageDuration() * 16 / 1000; j++) {
                    recorder.record(converter.convert(Slideshow.getInstance().bitmapsToSave.get(i)));
                    updateProgress(framesCreated / allFrames);
                    framesCreated++;
                }
                // Transition frames are painted onto a mutable copy, so the bitmap in
                // bitmapsToSave is not drawn on.
                Bitmap copy = Slideshow.getInstance().bitmapsToSave.get(i).copy(Slideshow.getInstance().bitmapsToSave.get(i).getConfig(), true);
                Canvas canvas = new Canvas(copy);
                // The transition is picked by the same index as the slide it follows.
                Transition drawTransition = Slideshow.getInstance().mTransitions.get(i);

                // A mask transition receives the application context before its frames are drawn.
                if (drawTransition instanceof MaskTransition) {
                    ((MaskTransition) drawTransition).setMask(getApplicationContext());
                }

                for (int j = 0; j < frameTransition; j++) {

                    // The state runs from 0 up to (n − 1) / n, for example 0, 1/16 … 15/16 for 16
                    // frames, so 1 itself is never drawn. With 0 frames the loop is skipped, so no
                    // division happens.
                    drawTransition.draw(canvas, ((float) j) / frameTransition);
                    recorder.record(converter.convert(copy));
                    updateProgress(framesCreated / allFrames);
                    framesCreated++;
                }
            }

            // Without a last slide, the final bitmap gets a normal slide's worth of frames. With
            // one, the block below writes the second-to-last bitmap, and the final bitmap is held
            // for 16 frames, which is one second.
            int frameCount = (int) (Slideshow.getInstance().getImageDuration() * 16 / 1000);

            if (getResources().getBoolean(R.bool.hasLastSlide)) {
                for (int i = 0; i < Slideshow.getInstance().getImageDuration() * 16 / 1000; i++) {
                    recorder.record(converter.convert(Slideshow.getInstance().bitmapsToSave.get(numSlide - 1)));
                    updateProgress(framesCreated / allFrames);
                    framesCreated++;
                }
                frameCount = 16;
            }



            for (int i = 0; i < frameCount; i++) {
                recorder.record(converter.convert(Slideshow.getInstance().bitmapsToSave.get(Slideshow.getInstance().bitmapsToSave.size() - 1)));
                updateProgress(framesCreated / allFrames);
                framesCreated++;
            }




            if (grabber != null) {
                // The recorder's timestamp after the video frames is the video's length, and the
                // audio is written from 0 up to it.
                long videoTS = recorder.getTimestamp();
                recorder.setTimestamp(0);
                long audioTimestamp = 0;
                long grabberTotalTimestamp = 0;

                // repeat the audio track from the start until it covers the whole video
                while (audioTimestamp < videoTS) {
                    try {
                        Frame frame = grabber.grabFrame();

                        if (frame == null) {
                            // At the end of the file, the timestamp reached is added to a running
                            // total before the restart, so audio timestamps keep rising. For an 8
                            // s track, the second pass starts at 8 s.
                            grabberTotalTimestamp += grabber.getTimestamp();
                            grabber.restart();
                            frame = grabber.grabFrame();
                        }
                        // A file that yields no frames even after restart has nothing to repeat, and
                        // ends the render through the error path, as a failed grab or record does.
                        if (frame != null) {
                            recorder.setTimestamp(audioTimestamp);
                            recorder.record(frame);
                            audioTimestamp = grabber.getTimestamp() + grabberTotalTimestamp;
                        } else {
                            throw new IllegalStateException("no audio frames");
                        }
                    } catch (Exception e) {
                        throw e;
                    }
                }
            }


            // With a last slide, one more frame of the final bitmap is written after the audio.
            if(getResources().getBoolean(R.bool.hasLastSlide)){
                Frame opencvFrameLastSlide = converter.convert(Slideshow.getInstance().bitmapsToSave.get(Slideshow.getInstance().bitmapsToSave.size() - 1));
                if(opencvFrameLastSlide!=null){
                    recorder.record(opencvFrameLastSlide);
                }
            }


            if (grabber != null) {
                grabber.stop();
            }
            recorder.stop();
            recorder.release();

            Log.i("KRAJ", "Vreme: " + (System.currentTimeMillis() - startTime));

            // Scanning registers the new file with the media store so gallery apps can find it;
            // the callback does nothing.
            MediaScannerConnection.scanFile(this, new String[]{videoFile.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
            updateNotificationCompleted();
            Intent done = new Intent(ACTION_DONE);
            done.putExtra("path", videoFile.getPath());
            done.setAction(ACTION_DONE);
            // The local manager and the package restriction keep the done broadcast inside the
            // app, and its path extra names the finished file.
            done.setPackage(getApplicationContext().getPackageName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(done);

        } catch (Exception e) {
            e.printStackTrace();

            // Closing the grabber and recorder is attempted before the error is reported, so they
            // are not left open after a failure.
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
            Intent done = new Intent(ACTION_ERROR);
            done.setAction(ACTION_ERROR);
            done.setPackage(getApplicationContext().getPackageName());
            LocalBroadcastManager.getInstance(this).sendBroadcast(done);
        }
    }


    /**
     * Keeps only letters and digits, in their order; for example, "Slide Show 2!" becomes
     * "SlideShow2". An empty name, or one made only of symbols, gives an empty string.
     */
    public String makeNameForFolderFromAppName(String folderName) {
        String newFolderName = "";
        for (int i = 0; i < folderName.length(); i++) {
            if (Character.isLetterOrDigit(folderName.charAt(i))) {
                newFolderName += folderName.charAt(i);
            }
        }


        return newFolderName;
    }


    private void updateProgress(@FloatRange(from = 0.0f, to = 1.0f) float progress) {
        // Called for every frame: a job stopped by the system or cancelled by the editor
        // (onStopJob) ends the render here, through render()'s error path.
        if (executor != null && executor.isCancelled()) {
            throw new IllegalStateException("render cancelled");
        }
        Intent intent = new Intent(this, EditorActivity.class);
        intent.setAction(ACTION_PROGRESS);
        Log.i("ACTION_TMP", "" + progress);
        // The broadcast carries a whole percent capped at 99; for example, 0.5 gives 50 and 1.0
        // gives 99. So only ACTION_DONE marks the end, while the notification gets the uncapped
        // value.
        progress *= 100;
        intent.putExtra("progress", Math.min((int)progress, 99));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        updateNotificationProgress((int)progress);
    }

    /**
     * Posts the rendering notification before starting the task, because progress updates reuse
     * its builder. Returning true tells the scheduler the work goes on in the background after
     * this method returns.
     */
    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && USE_JOB_SCHEDULER) {


            builder = new Notification.Builder(this, CHANNEL_ID)
                    .setContentTitle(UIApplication.getApplicationName(this))
                    .setContentText(getString(R.string.render))
                    .setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setProgress(100, 0, true)
                    .setOngoing(true);

            // Later progress updates to the same notification then do not sound or vibrate again.
            builder.setOnlyAlertOnce(true);
            int NOTIFICATION_ID = 1250;
            notificationManager.notify(NOTIFICATION_ID, builder.build());

        } else {
            notification = new NotificationCompat.Builder(this);

            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notification.setContentTitle(UIApplication.getApplicationName(this))
                    .setContentText(getString(R.string.render))
                    .setContentIntent(PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setProgress(100, 0, true)
                    .setOngoing(true);

            startForeground(RENDER_NOTIFICATION_ID, notification.build());
        }

        executor = new MJobExecutor(this, jobParameters);
        executor.execute();
        return true;
    }

    /**
     * cancel(true) marks the task cancelled and interrupts its thread, so render() stops at its
     * next frame. Returning false asks the scheduler not to reschedule the job.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        if(executor != null){
            executor.cancel(true);
        }
        return false;
    }

    /**
     * Moves render() off the main thread, where onStartJob runs, and cancels the finished job
     * afterwards.
     */
    private class MJobExecutor extends AsyncTask<Void, Void, String>{

        private WeakReference<JobService> jobServiceReference;
        private JobParameters params;

        MJobExecutor(JobService jobService, JobParameters params){
            this.jobServiceReference = new WeakReference<JobService>(jobService);
            this.params = params;

        }
        @Override
        protected String doInBackground(Void... voids) {
            render();
            return "Background task running";
        }

        /**
         * Runs on the main thread only when the task was not cancelled; a cancelled task gets
         * onCancelled instead.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // rendering is over, so the scheduled job is cancelled
            JobScheduler scheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            if(scheduler != null){
                scheduler.cancel(32165445);
            }
        }
    }
}
