/*
 * Drives the whole render path under Robolectric. The editor's done button schedules a job, the
 * test starts RenderService or RenderServiceOld by hand, and JavaCV's FFmpegFrameGrabber opens the
 * written mp4 to check its size, codecs, frame count, centre colours and audio length. Every test
 * begins with an editor holding three flat-coloured 400x300 pictures and 500 ms slides and
 * transitions. Endings and progress are observed through LocalBroadcastManager receivers, which
 * tearDown unregisters. Further tests cover the music's sample rate, missing or silent music, the
 * done notification, the start path below API 26, and cancelling a render.
 */
package com.ixtedex.slide.show.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Network;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.TestSupport;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.activity.FinishActivity;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.ToSDCardMover;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.music.MusicFromAssets;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Rendering the slideshow: done in the editor, the scheduled RenderService job, the mp4 it writes. */
@RunWith(RobolectricTestRunner.class)
public class RenderServiceTest {
    /**
     * Must equal the id the editor schedules the render job with; both tapDone and jobParameters
     * rely on it.
     */
    private static final int JOB_ID = 32165445;
    // Colours with equal red and blue, which the host's red/blue swap leaves as they are.
    private static final int[] COLORS = {Color.rgb(40, 200, 40), Color.rgb(200, 40, 200), Color.rgb(230, 230, 230)};

    private EditorActivity editor;
    private JobScheduler scheduler;
    /**
     * Every receiver registered through listen, kept so that tearDown can remove it.
     */
    private final List<BroadcastReceiver> listeners = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        // At 16 frames a second, 500 ms makes 8 frames per slide and 8 per transition, which keeps
        // the renders short.
        Slideshow.getInstance().setImageDuration(500);
        Slideshow.getInstance().setTransitionDuration(500);
        // Three 400x300 pictures, one per colour; the tests still expect the video to be
        // 1024x1024.
        editor = TestSupport.openEditor(TestSupport.writePicture("r1.jpg", COLORS[0], 400, 300),
                TestSupport.writePicture("r2.jpg", COLORS[1], 400, 300),
                TestSupport.writePicture("r3.jpg", COLORS[2], 400, 300)).get();
        scheduler = (JobScheduler) editor.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @After
    public void tearDown() {
        // LocalBroadcastManager outlives the test; its receivers must not hear the next one.
        for (BroadcastReceiver listener : listeners) {
            LocalBroadcastManager.getInstance(editor).unregisterReceiver(listener);
        }
        TestSupport.resetApp();
    }

    /** Taps done and waits until the editor has scheduled the render job. */
    private void tapDone() {
        // The test polls until a job is pending, since the job need not be scheduled the moment
        // the click returns.
        editor.findViewById(R.id.done).performClick();
        TestSupport.waitFor(() -> !scheduler.getAllPendingJobs().isEmpty());
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(JOB_ID, job.getId());
        assertEquals(RenderService.class.getName(), job.getService().getClassName());
        // Three slides give three bitmaps and two transitions between them, and the frame counts
        // below depend on this.
        assertEquals(3, Slideshow.getInstance().bitmapsToSave.size());
        assertEquals(2, Slideshow.getInstance().mTransitions.size());
    }

    private static JobParameters jobParameters() throws Exception {
        // JobParameters is built by reflection through its 13-argument constructor, with only the
        // job id and an empty extras bundle set. If the platform's signature differs,
        // getConstructor throws.
        return JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class,
                Bundle.class, ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class,
                String[].class, Network.class)
                .newInstance(null, null, JOB_ID, new PersistableBundle(), null, null, 0, false, false, false, null, null, null);
    }

    /** Writes a silent 16-bit mono WAV of the given length into the Music folder, and chooses it as the music. */
    private static File useMusic(String name, int sampleRate, int samples) throws Exception {
        File music = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        // mkdirs, because the public Music folder may not exist yet.
        music.mkdirs();
        File file = new File(music, name);
        // A 44-byte WAV header followed by 2 zero bytes per 16-bit sample, which is silence; 22050
        // samples make 44 + 44100 = 44144 bytes.
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data bytes. The fmt chunk is 16 bytes: format 1 (PCM), 1
        // channel, the sample rate, a byte rate of 2*sampleRate, a block align of 2 and 16 bits
        // per sample.
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(2 * sampleRate)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        Files.write(file.toPath(), wav.array());
        MusicFromAssets song = new MusicFromAssets();
        // Only path is set, and nameInAsset stays unset, unlike the bundled song in the first
        // test.
        song.path = file.getPath();
        Constants.getInstance().currentMusic = song;
        return file;
    }

    private void listen(IntentFilter filter, BroadcastReceiver listener) {
        // The receiver is recorded before it is registered, so tearDown still removes it if a
        // later assertion fails.
        listeners.add(listener);
        LocalBroadcastManager.getInstance(editor).registerReceiver(listener, filter);
    }

    /** Collects the done and error broadcasts that end a render. */
    private List<Intent> endings() {
        // The list fills as done or error broadcasts arrive, and callers poll its size with
        // waitFor.
        List<Intent> endings = new ArrayList<>();
        IntentFilter filter = new IntentFilter(RenderService.ACTION_DONE);
        filter.addAction(RenderService.ACTION_ERROR);
        listen(filter, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                endings.add(intent);
            }
        });
        return endings;
    }

    /** Renders the slideshow with RenderService, then with RenderServiceOld, and gives how each ended. */
    private List<Intent> renderWithBothServices() throws Exception {
        List<Intent> endings = endings();
        // onStartJob is called directly, as the system would call it. Waiting for exactly one
        // ending before the second render keeps the order: index 0 is RenderService's result and
        // index 1 is RenderServiceOld's.
        Robolectric.buildService(RenderService.class).create().get().onStartJob(jobParameters());
        TestSupport.waitFor(() -> endings.size() == 1);
        Robolectric.buildService(RenderServiceOld.class).create().get().onHandleWork(new Intent());
        TestSupport.waitFor(() -> endings.size() == 2);
        return endings;
    }

    private static void assertColor(int expected, int[] bgr) {
        // bgr holds a decoded pixel in B, G, R order, so index 2 is compared with red and index 0
        // with blue. Each channel may be off by up to 19.
        assertTrue("colour " + bgr[2] + "," + bgr[1] + "," + bgr[0],
                Math.abs(Color.red(expected) - bgr[2]) < 20 && Math.abs(Color.green(expected) - bgr[1]) < 20
                        && Math.abs(Color.blue(expected) - bgr[0]) < 20);
    }

    @Test
    public void rendersTheSlideshowWithItsMusicAndOpensTheFinishScreen() throws Exception {
        // The bundled song, chosen and copied out of the assets as the music list does.
        MusicFromAssets song = new MusicFromAssets();
        song.nameInAsset = "song_1.mp3";
        Constants.getInstance().currentMusic = song;
        // ToSDCardMover copies the asset on the thread pool, and its listener stores the copied
        // path, which the wait below requires before rendering.
        ToSDCardMover mover = new ToSDCardMover(editor, song.nameInAsset);
        mover.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        mover.setTaskCompleteListener(path -> song.path = path);
        TestSupport.waitFor(() -> song.path != null);

        tapDone();
        Robolectric.buildService(RenderService.class).create().get().onStartJob(jobParameters());
        View overlay = editor.findViewById(R.id.renderHelper);
        TextView progressText = editor.findViewById(R.id.renderProgressText);
        // The largest percentage seen on the overlay during the render, or -1 if none was seen.
        int[] shownProgress = {-1};
        TestSupport.waitFor(() -> {
            // The text is read only while the overlay is visible and ends in '%'; for instance,
            // "37%" parses to 37.
            if (overlay.getVisibility() == View.VISIBLE && progressText.getText().toString().endsWith("%")) {
                String text = progressText.getText().toString();
                shownProgress[0] = Math.max(shownProgress[0], Integer.parseInt(text.substring(0, text.length() - 1)));
            }
            // The wait finishes once the editor has started an activity and no job is pending any
            // more.
            return shadowOf(editor).peekNextStartedActivity() != null && scheduler.getAllPendingJobs().isEmpty();
        });
        assertTrue("progress shown: " + shownProgress[0], shownProgress[0] > 0);
        assertEquals(View.GONE, overlay.getVisibility());

        Intent finish = shadowOf(editor).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
        // The finish intent carries the written file's path in the "path" extra.
        File video = new File(finish.getStringExtra("path"));
        assertTrue(video.getPath(), video.isFile() && video.getName().endsWith(".mp4"));

        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video);
        grabber.start();
        try {
            assertEquals(1024, grabber.getImageWidth());
            assertEquals(1024, grabber.getImageHeight());
            assertEquals(avcodec.AV_CODEC_ID_MPEG4, grabber.getVideoCodec());
            assertEquals(avcodec.AV_CODEC_ID_AAC, grabber.getAudioCodec());
            // Centre pixels (B, G, R) of every frame, in order, and the number of sound samples.
            List<int[]> centres = new ArrayList<>();
            long samples = 0;
            Frame frame;
            while ((frame = grabber.grab()) != null) {
                if (frame.image != null) {
                    ByteBuffer image = (ByteBuffer) frame.image[0];
                    // The byte offset of the centre pixel (512, 512) in packed 3-byte rows: row
                    // 512 times the stride, plus 512 pixels times 3 bytes.
                    int at = 512 * frame.imageStride + 512 * 3;
                    // & 0xff turns each signed byte into a value from 0 to 255.
                    centres.add(new int[]{image.get(at) & 0xff, image.get(at + 1) & 0xff, image.get(at + 2) & 0xff});
                } else if (frame.samples != null) {
                    // Adds the limit of the first sample buffer of each audio frame.
                    samples += frame.samples[0].limit();
                }
            }
            // As RenderService counts: each slide but the last with its transition, then the last.
            int slideFrames = (int) (Slideshow.getInstance().getImageDuration() * 16 / 1000);
            int transitionFrames = (int) (((float) Slideshow.getInstance().getTransitionDuration() / 1000) * 16);
            assertEquals(2 * (slideFrames + transitionFrames) + slideFrames, centres.size());
            // The song plays for the whole video (16 frames a second), give or take one AAC frame.
            assertTrue(samples + " samples", samples >= grabber.getSampleRate() * centres.size() / 16 - 1024);
            for (int slide = 0; slide < 3; slide++) {
                // Samples each slide's middle frame: slide s starts at frame s*(8+8) and its
                // middle is 4 frames in, giving frames 4, 20 and 36.
                assertColor(COLORS[slide], centres.get(slide * (slideFrames + transitionFrames) + slideFrames / 2));
            }
        } finally {
            // Runs even when an assertion fails, so the grabber is stopped and released every
            // time.
            grabber.stop();
            grabber.release();
        }
    }

    @Test
    public void renderServiceOldRendersTheSameThroughOnHandleWork() throws Exception {
        tapDone();
        // The pre-26 path: the same slideshow, rendered by the JobIntentService's work handler.
        RenderServiceOld service = Robolectric.buildService(RenderServiceOld.class).create().get();
        // onHandleWork runs on the test thread here, and the wait below is for the finish screen
        // to open.
        service.onHandleWork(new Intent());
        TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        // From API 26 the system refuses a notification whose channel the app has not made.
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The channel that the last foreground notification names must exist in
        // NotificationManager.
        assertNotNull(editor.getSystemService(NotificationManager.class).getNotificationChannel(shown.getChannelId()));

        File video = new File(shadowOf(editor).getNextStartedActivity().getStringExtra("path"));
        FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(video);
        grabber.start();
        try {
            assertEquals(1024, grabber.getImageWidth());
            assertEquals(avcodec.AV_CODEC_ID_MPEG4, grabber.getVideoCodec());
            int frames = 0;
            while (grabber.grabImage() != null) {
                frames++;
            }
            // The same 40 frames as in the first test: 8-frame slides and 8-frame transitions from
            // the 500 ms durations.
            assertEquals(2 * (8 + 8) + 8, frames);
        } finally {
            grabber.stop();
            grabber.release();
        }
    }

    @Test
    public void musicIsRecordedAtItsOwnSampleRate() throws Exception {
        tapDone();
        // 22050 samples at 22050 Hz is one second of silence.
        useMusic("low.wav", 22050, 22050);
        for (Intent done : renderWithBothServices()) {
            assertEquals(RenderService.ACTION_DONE, done.getAction());
            FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(done.getStringExtra("path"));
            grabber.start();
            try {
                // The audio stream must keep the WAV's 22050 Hz rate.
                assertEquals(22050, grabber.getSampleRate());
            } finally {
                grabber.release();
            }
        }
    }

    @Test
    public void musicThatIsDeletedOrHasNoSoundEndsTheRenderWithAnError() throws Exception {
        tapDone();
        // The file is written and chosen as the music, then deleted, so the chosen path no longer
        // exists when the render starts.
        assertTrue(useMusic("gone.wav", 22050, 22050).delete());
        for (Intent ending : renderWithBothServices()) {
            assertEquals(RenderService.ACTION_ERROR, ending.getAction());
        }
        // A valid header with zero samples, so there is no sound at all; both services must end
        // with an error.
        useMusic("empty.wav", 22050, 0);
        for (Intent ending : renderWithBothServices()) {
            assertEquals(RenderService.ACTION_ERROR, ending.getAction());
        }
    }

    @Test
    public void theDoneNotificationOpensTheLatestVideo() throws Exception {
        tapDone();
        List<Intent> endings = endings();
        // Two renders in a row, each waiting for its own ending; count is an effectively final
        // copy of render for the lambda.
        for (int render = 1; render <= 2; render++) {
            Robolectric.buildService(RenderService.class).create().get().onStartJob(jobParameters());
            int count = render;
            TestSupport.waitFor(() -> endings.size() == count);
        }
        // What a tap on the done notification sends, as the system keeps it for the app.
        PendingIntent open = PendingIntent.getActivity(editor, 0, new Intent(editor, FinishActivity.class), PendingIntent.FLAG_NO_CREATE);
        // Its saved intent must carry the path from the second ending, not the first.
        assertEquals(endings.get(1).getStringExtra("path"), shadowOf(open).getSavedIntent().getStringExtra("path"));
    }

    @Test
    public void belowApi26TheRenderStartsTheServiceThatRendersOnAPlainStart() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed through reflection and restored in finally, so later tests see the
        // real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            RenderService.startService(editor);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // A JobService started as a plain service never gets onStartJob, so it would render nothing.
        assertEquals(RenderServiceOld.class.getName(), shadowOf(editor).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void theStopBroadcastEndsTheOldServicesRenderWithoutAnError() throws Exception {
        // Long enough slides that the stop arrives while the first one is still being recorded.
        Slideshow.getInstance().setImageDuration(4000);
        tapDone();
        RenderServiceOld service = Robolectric.buildService(RenderServiceOld.class).create().get();
        List<Intent> endings = endings();
        // Every progress broadcast sends a stop, so the first progress report stops the render.
        listen(new IntentFilter(RenderService.ACTION_PROGRESS), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // What the editor's cancel sends while the render runs.
                editor.sendBroadcast(new Intent(RenderServiceOld.StopReceiver.ACTION_STOP));
            }
        });
        // onHandleWork runs on its own thread, which leaves the test thread free to poll until the
        // render thread ends.
        Thread render = new Thread(() -> service.onHandleWork(new Intent()));
        render.start();
        TestSupport.waitFor(() -> !render.isAlive());
        // A stopped render sends neither a done broadcast nor an error broadcast.
        assertTrue(endings.isEmpty());
    }

    @Test
    public void aJobStoppedWhileRenderingEndsTheRender() throws Exception {
        tapDone();
        RenderService service = Robolectric.buildService(RenderService.class).create().get();
        JobParameters params = jobParameters();
        // Set by the receiver when an error broadcast arrives.
        boolean[] error = {false};
        IntentFilter filter = new IntentFilter(RenderService.ACTION_PROGRESS);
        filter.addAction(RenderService.ACTION_ERROR);
        listen(filter, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (RenderService.ACTION_ERROR.equals(intent.getAction())) {
                    error[0] = true;
                } else {
                    // What the system does when the editor cancels the running job.
                    service.onStopJob(params);
                }
            }
        });
        // The first progress broadcast leads to onStopJob, and the render must then end with an
        // error and never open the finish screen.
        service.onStartJob(params);

        TestSupport.waitFor(() -> error[0] || shadowOf(editor).peekNextStartedActivity() != null);
        assertTrue(error[0]);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void backWhileRenderingAsksThenCancels() {
        tapDone();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(editor);
        // The running render reports its progress.
        broadcasts.sendBroadcast(new Intent(RenderService.ACTION_PROGRESS).putExtra("progress", 10));
        // A wait whose condition is already true, used here to let the queued broadcast be
        // delivered before the overlay is checked.
        TestSupport.waitFor(() -> true);
        View overlay = editor.findViewById(R.id.renderHelper);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        editor.findViewById(R.id.back).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.video_cancel_info), shadowOf(dialog).getMessage().toString());
        // Confirming the dialog must hide the overlay, keep the editor open and remove the pending
        // job.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);

        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(editor.isFinishing());
        assertTrue("the render job is cancelled", scheduler.getAllPendingJobs().isEmpty());
        // A render that still ends reaches the editor no more.
        broadcasts.sendBroadcast(new Intent(RenderService.ACTION_DONE).putExtra("path", "/sdcard/Movies/x.mp4"));
        TestSupport.waitFor(() -> true);
        // No finish screen opens for the late done broadcast.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
