package com.ixtedex.slide.show.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.TestSupport;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.customComponents.SquareImageViewMinValue;
import com.ixtedex.slide.show.helpers.ExifUtil;
import com.ixtedex.slide.show.helpers.ImageHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SlideshowTest {
    @Before
    @After
    public void reset() {
        TestSupport.resetApp();
    }

    /** The editor builds the slideshow from three pictures and plays it; it plays through to the end. */
    @Test
    public void slideshowFromThreePicturesPlaysThrough() throws Exception {
        ActivityController<EditorActivity> editor = TestSupport.openEditor(
                TestSupport.writePicture("p1.jpg", Color.RED, 400, 300),
                TestSupport.writePicture("p2.jpg", Color.GREEN, 300, 400),
                TestSupport.writePicture("p3.jpg", Color.BLUE, 400, 400));
        Slideshow slideshow = Slideshow.getInstance();
        assertTrue(slideshow.isPlaying);
        ViewGroup preview = editor.get().findViewById(R.id.preview);
        ImageView view = null;
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (preview.getChildAt(i) instanceof SquareImageViewMinValue) view = (ImageView) preview.getChildAt(i);
        }
        final ImageView shown = view;
        final ArrayList<Integer> changes = new ArrayList<>();
        final boolean[] stopped = new boolean[1];
        slideshow.setInstance(new Slideshow.ISlideshowListener() {
            @Override
            public void onPreviewStopped() {
                stopped[0] = true;
            }

            @Override
            public void onSlideChanged(int elementIndex) {
                changes.add(elementIndex);
                assertSame(((ImagePreview) Slideshow.getInstance().elements.get(elementIndex)).bitmap,
                        ((BitmapDrawable) shown.getDrawable()).getBitmap());
            }
        });

        // 3 images of 2.5 s and 2 transitions of 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertFalse(stopped[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("[2, 4]", changes.toString());
        assertTrue(stopped[0]);
        assertFalse(slideshow.isPlaying);
        // The transitions' overlays are gone.
        assertEquals(1, preview.getChildCount());
        editor.pause().stop().destroy();
    }

    /** The play/pause button stops playback without a report, and playing again goes on to the end. */
    @Test
    public void pausedPlaybackStaysStillAndResumes() throws Exception {
        ActivityController<EditorActivity> editor = TestSupport.openEditor(
                TestSupport.writePicture("p1.jpg", Color.RED, 400, 300),
                TestSupport.writePicture("p2.jpg", Color.GREEN, 300, 400));
        final ArrayList<String> events = new ArrayList<>();
        Slideshow.getInstance().setInstance(new Slideshow.ISlideshowListener() {
            @Override
            public void onPreviewStopped() {
                events.add("stopped");
            }

            @Override
            public void onSlideChanged(int elementIndex) {
                events.add(String.valueOf(elementIndex));
            }
        });
        editor.get().findViewById(R.id.playPauseButton).performClick();
        assertFalse(Slideshow.getInstance().isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[]", events.toString());

        editor.get().findViewById(R.id.playPauseButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[0, 2, stopped]", events.toString());
    }

    /** The slide is 1024 square: the picture fitted in the middle over a blurred copy of it, or over a colour. */
    @Test
    public void squareSlideOverBlurOrColour() {
        // Left half red, right half blue: the band above the picture shows the blurred middle.
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Canvas right = new Canvas(picture);
        right.clipRect(200, 0, 400, 200);
        right.drawColor(Color.BLUE);
        ImagePreview image = new ImagePreview();

        Bitmap slide = image.generateSquareBitmap(picture, RuntimeEnvironment.getApplication());
        assertSame(slide, image.bitmap);
        assertEquals(1024, slide.getWidth());
        assertEquals(1024, slide.getHeight());
        assertEquals(Color.RED, slide.getPixel(200, 512));
        assertEquals(Color.BLUE, slide.getPixel(800, 512));
        int band = slide.getPixel(512, 100);
        assertTrue(Integer.toHexString(band), Color.red(band) > 60 && Color.blue(band) > 60 && Color.green(band) < 20);

        image.mBackgroundImage = new BackgroundImage(0);
        image.mBackgroundImage.color = Color.GREEN;
        slide = image.generateSquareBitmap(picture, RuntimeEnvironment.getApplication());
        assertEquals(Color.GREEN, slide.getPixel(512, 100));
        assertEquals(Color.GREEN, slide.getPixel(512, 950));
        assertEquals(Color.RED, slide.getPixel(200, 512));
    }

    /** A photo taken turned, with EXIF orientation 90, is decoded upright as the editor decodes it. */
    @Test
    public void exifRotatedJpegComesOutUpright() throws Exception {
        // Stored 300x200, left part red, right part blue; shown turned 90 degrees clockwise.
        Bitmap stored = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        stored.eraseColor(Color.RED);
        Canvas canvas = new Canvas(stored);
        canvas.clipRect(150, 0, 300, 200);
        canvas.drawColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "turned.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            stored.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        String path = file.getAbsolutePath();
        int size = (int) (200.0f * (0.5f + UIApplication.scale));
        Bitmap decoded = ImageHelper.decodeSampledBitmapFromResource(path, size, size);
        Bitmap upright = ExifUtil.rotateBitmap(path, decoded);
        assertNotSame(decoded, upright);
        int w = upright.getWidth();
        int h = upright.getHeight();
        assertEquals(w * 3, h * 2);
        // Turned clockwise, the left (red) part is on top.
        int top = upright.getPixel(w / 2, h / 5);
        int bottom = upright.getPixel(w / 2, h * 4 / 5);
        assertTrue(Integer.toHexString(top), Color.red(top) > 200 && Color.blue(top) < 60);
        assertTrue(Integer.toHexString(bottom), Color.blue(bottom) > 200 && Color.red(bottom) < 60);
    }
}
