/*
 * Drives FinishActivity under Robolectric against a three-slide slideshow and a real mp4 file
 * written with FFmpegFrameRecorder. setUp resets the app and fills the Slideshow singleton with
 * three solid-colour bitmaps joined by two transitions. It then clears FileProvider's root cache
 * and writes the video, and only after that builds the activity from an intent that carries the
 * video's path. Tests press buttons only through tap, then read toasts and the intents Robolectric
 * recorded as started. sentVideo unwraps a chooser and checks that the shared content URI yields
 * exactly the file's bytes.
 */
package com.ixtedex.slide.show.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.TestSupport;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.Transition;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** The finish screen: the preview, saving and sharing the rendered video, and starting a new one. */
@RunWith(RobolectricTestRunner.class)
public class FinishActivityTest {
    /**
     * Slide bitmaps in slideshow order, kept so preview checks can compare the shown bitmap by
     * identity with assertSame.
     */
    private final Bitmap[] slides = new Bitmap[3];
    /**
     * The mp4 written in setUp; its path goes into the activity's intent and its bytes are the
     * reference in sentVideo.
     */
    private File video;
    /**
     * Kept beside the activity so a test can drive lifecycle steps such as pause.
     */
    private ActivityController<FinishActivity> controller;
    private FinishActivity activity;

    @Before
    public void setUp() throws Exception {
        // Slideshow is reached through getInstance and outlives a single test, so each test starts
        // from the same reset state that tearDown leaves.
        TestSupport.resetApp();
        Slideshow slideshow = Slideshow.getInstance();
        // Half a second per slide and per transition keeps the default video far below every share
        // limit: 3 × 0.5 s + 2 × 0.5 s = 2.5 s.
        slideshow.setImageDuration(500);
        slideshow.setTransitionDuration(500);
        for (int i = 0; i < slides.length; i++) {
            // A transition goes before every slide but the first, so elements end as image,
            // transition, image, transition, image: five in all.
            if (i > 0) {
                slideshow.elements.add(new Transition());
            }
            ImagePreview image = new ImagePreview();
            // Each bitmap is 64×64 and also stored in slides, so later assertions can tell which
            // slide object the preview shows.
            image.bitmap = slides[i] = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            // The red channel differs per slide (0, 60, 120), so no two slides share a colour.
            image.bitmap.eraseColor(Color.rgb(60 * i, 100, 200));
            slideshow.elements.add(image);
        }
        // As on a device, the public folders sit in the external storage root that the FileProvider shares.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots it read in a static cache; each test here has its own storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, so it is opened by reflection and read with
        // get(null).
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The file must exist before the activity is built, because the intent names its path.
        video = writeVideo();
        // setup runs the activity through create, start and resume, so buttons are live when a
        // test begins.
        controller = Robolectric.buildActivity(FinishActivity.class,
                FinishActivity.getIntent(RuntimeEnvironment.getApplication(), video.getPath())).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        TestSupport.resetApp();
    }

    /** A short mp4 where RenderService puts its videos. */
    private static File writeVideo() throws Exception {
        // The folder is created under the public Movies directory, which setUp has placed inside
        // the shared external storage root.
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "SlideshowMaker");
        folder.mkdirs();
        File file = new File(folder, "video1.mp4");
        // 64×64 pixels with 0 audio channels, so the file holds video only.
        FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, 64, 64, 0);
        recorder.setFormat("mp4");
        recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
        // Four frames at 16 fps make a clip a quarter of a second long.
        recorder.setFrameRate(16);
        recorder.start();
        for (int i = 0; i < 4; i++) {
            recorder.record(new Frame(64, 64, Frame.DEPTH_UBYTE, 3));
        }
        // stop finishes the mp4 container and release frees the recorder; the bytes on disk are
        // read later as the reference, so both must run first.
        recorder.stop();
        recorder.release();
        return file;
    }

    /** Taps a button past the screen's one-second guard against double taps. */
    private void tap(int id) {
        // Clearing toasts first means getTextOfLatestToast can only return a toast this tap
        // raised, not one left over from an earlier tap.
        ShadowToast.reset();
        // 1001 ms is just past the one-second guard, so every tap counts even when taps follow
        // each other directly.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1001));
        activity.findViewById(id).performClick();
        // Runs the work the click posted, such as toasts and started activities, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ACTION_SEND that was started, directly or in a chooser, after checking it carries the video. */
    private Intent sentVideo(Intent started) throws Exception {
        // A share aimed at one app is sent directly, while the generic share wraps it in a chooser
        // under EXTRA_INTENT; both shapes end up checked the same way.
        Intent send = Intent.ACTION_CHOOSER.equals(started.getAction())
                ? started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Opening the stream through the content resolver proves the FileProvider URI resolves to
        // this very file; this relies on the cache cleared in setUp.
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
        }
        return send;
    }

    @Test
    public void playsAndPausesThePreview() {
        // With 5 s per slide, 5.1 s of playback is just past the first slide, so the preview must
        // have moved to slides[1].
        Slideshow.getInstance().setImageDuration(5000);
        ImageView preview = activity.findViewById(R.id.imagePreview);
        tap(R.id.playPauseButton);
        assertTrue(Slideshow.getInstance().isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertSame(slides[1], ((BitmapDrawable) preview.getDrawable()).getBitmap());

        // The second tap pauses; ten more seconds with the same bitmap shown proves playback froze
        // and did not just slow down.
        tap(R.id.playPauseButton);
        assertFalse(Slideshow.getInstance().isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertSame(slides[1], ((BitmapDrawable) preview.getDrawable()).getBitmap());

        // Leaving the screen (a share app in front) stops the preview too.
        tap(R.id.playPauseButton);
        // Playback is started again and then onPause is driven, so the assertion checks the
        // lifecycle stop rather than a button tap.
        controller.pause();
        assertFalse(Slideshow.getInstance().isPlaying);
    }

    @Test
    public void galleryTellsTheVideoIsSaved() {
        tap(R.id.gallery);
        // Only the toast is checked; no started activity is asserted for this button.
        assertEquals(activity.getString(R.string.videoAlreadySaved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareButtonsSendTheVideoToTheirAppsWithinTheirLimits() throws Exception {
        // The arrays run in parallel by index; a limit of 0 marks an app with no length check, and
        // its tooLong entry is then never read.
        int[] buttons = {R.id.instagram, R.id.twitter, R.id.messenger, R.id.facebook, R.id.viber, R.id.whatsapp};
        String[] apps = {"com.instagram.android", "com.twitter.android", "com.facebook.orca", "com.facebook.katana",
                "com.viber.voip", "com.whatsapp"};
        int[] limitSeconds = {60, 30, 0, 0, 180, 180};
        int[] tooLong = {R.string.instagram_video_too_long, R.string.twitter_video_too_long, 0, 0,
                R.string.viber_video_too_long, R.string.whatsapp_video_too_long};

        // No package is installed yet, so the tap only toasts and starts nothing.
        tap(R.id.facebook);
        assertEquals("com.facebook.katana is not installed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        for (String app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            // Registers each app with the shadow package manager, so the installed check passes in
            // the rounds below.
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        // Image and transition durations, and the limits that each pair puts the video over: 3
        // slides and the 2 transitions between them count (9 s slides make 27 s, under Twitter's
        // 30 s, and 2 s transitions take the video to 31 s).
        float[] imageDurations = {500, 9000, 70000};
        int[] transitionDurations = {500, 2000, 500};
        // An app is refused when its limit is at or below this bound. Round 2: 3 × 70 s + 2 × 0.5
        // s = 211 s, which is past all four limits. Round 1: 27 s + 4 s = 31 s, so only the 30 s
        // app is refused. Round 0: 2.5 s, so no app is refused.
        int[] overLimitsUpTo = {0, 30, 180};
        for (int round = 0; round < imageDurations.length; round++) {
            Slideshow.getInstance().setImageDuration(imageDurations[round]);
            Slideshow.getInstance().setTransitionDuration(transitionDurations[round]);
            for (int i = 0; i < buttons.length; i++) {
                tap(buttons[i]);
                Intent started = shadowOf(activity).getNextStartedActivity();
                // Failure label naming the app and the round's image duration.
                String at = apps[i] + " at " + imageDurations[round] + " ms";
                // The limit > 0 test keeps the two unlimited apps on the send path in every round.
                if (limitSeconds[i] > 0 && limitSeconds[i] <= overLimitsUpTo[round]) {
                    assertNull(at, started);
                    assertEquals(at, activity.getString(tooLong[i]), ShadowToast.getTextOfLatestToast());
                } else {
                    // A targeted share carries the app's package, so only that app receives the
                    // video.
                    assertEquals(at, apps[i], sentVideo(started).getPackage());
                }
            }
        }
    }

    @Test
    public void shareAppOpensAChooserWhenOnline() throws Exception {
        tap(R.id.shareApp);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // The chooser's inner send names no package, so any app may take it.
        assertNull(sentVideo(started).getPackage());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, so the second tap toasts and starts nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(R.id.shareApp);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newVideoFinishesTheEditorAndClearsTheSlideshow() {
        // The editor is only created and then registered in Constants, so the finish screen can
        // reach it and close it.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).create().get();
        Constants.getInstance().mEditorActivity = editor;
        tap(R.id.newVideo);
        assertTrue(editor.isFinishing());
        assertTrue(activity.isFinishing());
        assertNull(Constants.getInstance().mEditorActivity);
        // New video must also empty the slideshow singleton, not just close both screens.
        assertTrue(Slideshow.getInstance().elements.isEmpty());
    }
}
