package com.ixtedex.slide.show.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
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
import android.os.Bundle;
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

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** Rendering the slideshow: done in the editor, the scheduled RenderService job, the mp4 it writes. */
@RunWith(RobolectricTestRunner.class)
public class RenderServiceTest {
    private static final int JOB_ID = 32165445;
    // Colours with equal red and blue, which the host's red/blue swap leaves as they are.
    private static final int[] COLORS = {Color.rgb(40, 200, 40), Color.rgb(200, 40, 200), Color.rgb(230, 230, 230)};

    private EditorActivity editor;
    private JobScheduler scheduler;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        Slideshow.getInstance().setImageDuration(500);
        Slideshow.getInstance().setTransitionDuration(500);
        editor = TestSupport.openEditor(TestSupport.writePicture("r1.jpg", COLORS[0], 400, 300),
                TestSupport.writePicture("r2.jpg", COLORS[1], 400, 300),
                TestSupport.writePicture("r3.jpg", COLORS[2], 400, 300)).get();
        scheduler = (JobScheduler) editor.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @After
    public void tearDown() {
        TestSupport.resetApp();
    }

    /** Taps done and waits until the editor has scheduled the render job. */
    private void tapDone() {
        editor.findViewById(R.id.done).performClick();
        TestSupport.waitFor(() -> !scheduler.getAllPendingJobs().isEmpty());
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(JOB_ID, job.getId());
        assertEquals(RenderService.class.getName(), job.getService().getClassName());
        assertEquals(3, Slideshow.getInstance().bitmapsToSave.size());
        assertEquals(2, Slideshow.getInstance().mTransitions.size());
    }

    private static JobParameters jobParameters() throws Exception {
        return JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class,
                Bundle.class, ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class,
                String[].class, Network.class)
                .newInstance(null, null, JOB_ID, new PersistableBundle(), null, null, 0, false, false, false, null, null, null);
    }

    private static void assertColor(int expected, int[] bgr) {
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
        ToSDCardMover mover = new ToSDCardMover(editor, song.nameInAsset);
        mover.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
        mover.setTaskCompleteListener(path -> song.path = path);
        TestSupport.waitFor(() -> song.path != null);

        tapDone();
        Robolectric.buildService(RenderService.class).create().get().onStartJob(jobParameters());
        View overlay = editor.findViewById(R.id.renderHelper);
        TextView progressText = editor.findViewById(R.id.renderProgressText);
        int[] shownProgress = {-1};
        TestSupport.waitFor(() -> {
            if (overlay.getVisibility() == View.VISIBLE && progressText.getText().toString().endsWith("%")) {
                String text = progressText.getText().toString();
                shownProgress[0] = Math.max(shownProgress[0], Integer.parseInt(text.substring(0, text.length() - 1)));
            }
            return shadowOf(editor).peekNextStartedActivity() != null && scheduler.getAllPendingJobs().isEmpty();
        });
        assertTrue("progress shown: " + shownProgress[0], shownProgress[0] > 0);
        assertEquals(View.GONE, overlay.getVisibility());

        Intent finish = shadowOf(editor).getNextStartedActivity();
        assertEquals(FinishActivity.class.getName(), finish.getComponent().getClassName());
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
                    int at = 512 * frame.imageStride + 512 * 3;
                    centres.add(new int[]{image.get(at) & 0xff, image.get(at + 1) & 0xff, image.get(at + 2) & 0xff});
                } else if (frame.samples != null) {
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
                assertColor(COLORS[slide], centres.get(slide * (slideFrames + transitionFrames) + slideFrames / 2));
            }
        } finally {
            grabber.stop();
            grabber.release();
        }
    }

    @Test
    public void renderServiceOldRendersTheSameThroughOnHandleWork() throws Exception {
        tapDone();
        // The pre-26 path: the same slideshow, rendered by the JobIntentService's work handler.
        Robolectric.buildService(RenderServiceOld.class).create().get().onHandleWork(new Intent());
        TestSupport.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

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
            assertEquals(2 * (8 + 8) + 8, frames);
        } finally {
            grabber.stop();
            grabber.release();
        }
    }

    @Test
    public void aJobStoppedWhileRenderingEndsTheRender() throws Exception {
        tapDone();
        RenderService service = Robolectric.buildService(RenderService.class).create().get();
        JobParameters params = jobParameters();
        boolean[] error = {false};
        IntentFilter filter = new IntentFilter(RenderService.ACTION_PROGRESS);
        filter.addAction(RenderService.ACTION_ERROR);
        LocalBroadcastManager.getInstance(editor).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (RenderService.ACTION_ERROR.equals(intent.getAction())) {
                    error[0] = true;
                } else {
                    // What the system does when the editor cancels the running job.
                    service.onStopJob(params);
                }
            }
        }, filter);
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
        TestSupport.waitFor(() -> true);
        View overlay = editor.findViewById(R.id.renderHelper);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        editor.findViewById(R.id.back).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.video_cancel_info), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> true);

        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(editor.isFinishing());
        assertTrue("the render job is cancelled", scheduler.getAllPendingJobs().isEmpty());
        // A render that still ends reaches the editor no more.
        broadcasts.sendBroadcast(new Intent(RenderService.ACTION_DONE).putExtra("path", "/sdcard/Movies/x.mp4"));
        TestSupport.waitFor(() -> true);
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
