/*
 * Checks every transition that EditorActivity's private getTransition returns for positions 0 to
 * 25, in two ways under Robolectric. The first test draws each transition frame by frame onto a
 * copy of a flat-coloured 1024x1024 first slide and samples six points at the start, middle and
 * end. The second plays each transition as a preview on an ImageView inside a FrameLayout, then
 * lets the main looper run past the transition's duration. Both tests work through the Slideshow
 * singleton, which reset hands to TestSupport.resetApp before and after every test.
 */
package com.ixtedex.slide.show.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixtedex.slide.show.TestSupport;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.models.transitions.MaskTransition;
import com.ixtedex.slide.show.models.transitions.SkipTransition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class TransitionsTest {
    // Red equal to blue, so the host's B,G,R order changes nothing.
    private static final int FIRST = Color.rgb(200, 40, 200);
    /**
     * Red also equals blue here, and each channel of FIRST and SECOND sums to 240, so a 50/50
     * blend gives (200+40)/2 = 120 in every channel.
     */
    private static final int SECOND = Color.rgb(40, 200, 40);
    // The two blended half and half.
    private static final int HALFWAY = Color.rgb(120, 120, 120);
    // Spread over the frame, away from the watermark in the bottom-left corner.
    private static final int[][] POINTS = {{512, 512}, {40, 40}, {984, 40}, {984, 984}, {512, 984}, {40, 512}};

    /**
     * Runs on both sides of every test, so each test starts from a reset app and leaves no
     * slideshow state for the next one.
     */
    @Before
    @After
    public void reset() {
        TestSupport.resetApp();
    }

    /**
     * Each of the editor's 26 transitions, drawn frame after frame on one canvas as RenderService draws
     * it, starts on the first slide and ends on the second.
     */
    @Test
    public void everyTransitionGoesFromFirstToSecondSlide() throws Exception {
        // getTransition is private, so it is reached by reflection, and setAccessible lifts the
        // access check for the invoke calls below.
        Method getTransition = EditorActivity.class.getDeclaredMethod("getTransition", int.class);
        getTransition.setAccessible(true);
        // buildActivity(...).get() gives the instance without running create(), so no lifecycle
        // call runs before getTransition.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).get();
        Slideshow slideshow = Slideshow.getInstance();
        Bitmap first = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        first.eraseColor(FIRST);
        Bitmap second = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
        second.eraseColor(SECOND);
        // Slide 0 and slide 1 of bitmapsToSave; the checks below expect every transition to move
        // from the first of these to the second.
        slideshow.bitmapsToSave.add(first);
        slideshow.bitmapsToSave.add(second);
        // Frames at 16 per second over a duration in milliseconds: for example, 500 ms gives
        // 500*16/1000 = 8, and integer division drops any remainder.
        int frames = slideshow.getTransitionDuration() * 16 / 1000;
        // Distinct classes seen, so the final check fails if two positions hand back the same
        // transition type.
        HashSet<Class<?>> kinds = new HashSet<>();

        for (int position = 0; position < 26; position++) {
            Transition transition = (Transition) getTransition.invoke(editor, position);
            String name = position + " " + transition.getClass().getSimpleName();
            kinds.add(transition.getClass());
            // The transitions list shows the slot's transition by this index.
            assertEquals(name, position, transition.indexOfTransition);
            // Emptied so that it holds only the transition under test for this position.
            slideshow.mTransitions.clear();
            slideshow.mTransitions.add(transition);
            // A fresh mutable copy for each position, so every transition draws over the first
            // slide and not over the previous transition's last frame.
            Bitmap copy = first.copy(first.getConfig(), true);
            Canvas canvas = new Canvas(copy);
            // Mask transitions get setMask with a context before their first draw; the others draw
            // as they are.
            if (transition instanceof MaskTransition) {
                ((MaskTransition) transition).setMask(RuntimeEnvironment.getApplication());
            }
            // j runs from 0 to frames inclusive, so progress goes 0, 1/frames, ... up to exactly
            // 1. With 8 frames, the middle check fires at j = 4, which is progress 0.5.
            for (int j = 0; j <= frames; j++) {
                transition.draw(canvas, (float) j / frames);
                // SkipTransition is exempt from the first-frame check, so it need not show the
                // first slide at progress 0.
                if (j == 0 && !(transition instanceof SkipTransition)) {
                    assertShows(name + " first frame", FIRST, copy);
                }
                if (j == frames / 2) {
                    assertHalfway(name, position, copy);
                }
            }
            assertShows(name + " last frame", SECOND, copy);
        }
        // Twenty-six distinct classes means no two positions share a type.
        assertEquals(26, kinds.size());
    }

    /** Each of the 26 previews in the editor's view, ends there on the second slide, and leaves no overlay. */
    @Test
    public void everyTransitionPreviewsToItsEnd() throws Exception {
        Method getTransition = EditorActivity.class.getDeclaredMethod("getTransition", int.class);
        getTransition.setAccessible(true);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).get();
        Slideshow slideshow = Slideshow.getInstance();
        // Two bare slides, filled with the two colours, are placed on either side of the
        // transition in elements.
        ImagePreview[] slides = {new ImagePreview(), new ImagePreview()};
        for (int i = 0; i < 2; i++) {
            slides[i].bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
            slides[i].bitmap.eraseColor(i == 0 ? FIRST : SECOND);
        }
        // The view is laid out at 1024x1024 inside a FrameLayout, so its position and the layout's
        // child count can show any move or leftover overlay.
        FrameLayout preview = new FrameLayout(editor);
        ImageView view = new ImageView(editor);
        preview.addView(view);
        preview.layout(0, 0, 1024, 1024);
        view.layout(0, 0, 1024, 1024);
        // A one-element array, so the anonymous listener can increment the count of
        // onPreviewStopped calls.
        int[] stopped = {0};
        slideshow.setListener(new Slideshow.ISlideshowListener() {
            @Override
            public void onPreviewStopped() {
                stopped[0]++;
            }

            @Override
            public void onSlideChanged(int elementIndex) {
            }
        });

        for (int position = 0; position < 26; position++) {
            Transition transition = (Transition) getTransition.invoke(editor, position);
            String name = position + " " + transition.getClass().getSimpleName();
            slideshow.elements.clear();
            slideshow.elements.add(slides[0]);
            slideshow.elements.add(transition);
            slideshow.elements.add(slides[1]);
            // Stopped while it runs, the preview is left in place with no overlay.
            slideshow.playOnlyTransition(transition, view);
            slideshow.stop();
            assertEquals(name + " stopped", 0f, view.getX(), 0f);
            assertEquals(name + " stopped", 0f, view.getY(), 0f);
            assertEquals(name + " stopped", 1, preview.getChildCount());

            // The count before the full run, so exactly one stop callback is expected from it.
            int stoppedBefore = stopped[0];
            slideshow.playOnlyTransition(transition, view);
            // Runs queued main-looper work for the transition's duration plus 500 ms of slack, so
            // the preview can finish on its own.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(transition.duration + 500));

            assertEquals(name, stoppedBefore + 1, stopped[0]);
            assertEquals(name, 1, preview.getChildCount());
            // assertSame requires the second slide's very bitmap object, not just equal pixels.
            assertSame(name, slides[1].bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
        }
    }

    /** Halfway, the blends show both slides at once, and the double slides move the way their previews do. */
    private static void assertHalfway(String name, int position, Bitmap frame) {
        // Positions 2, 4, 18 and 19 must show HALFWAY at all six points. Positions 3 and 17 are
        // sampled at top and bottom, and every other position has no middle check.
        if (position == 2 || position == 4 || position == 18 || position == 19) {
            assertShows(name + " halfway", HALFWAY, frame);
        } else if (position == 3 || position == 17) {
            // Top to bottom: the second slide comes in from above; bottom to top: from below.
            assertShowsAt(name + " halfway", position == 3 ? SECOND : FIRST, frame, 512, 40);
            // The samples are taken near the top (y = 40) and near the bottom (y = 984) of the
            // 1024-pixel frame.
            assertShowsAt(name + " halfway", position == 3 ? FIRST : SECOND, frame, 512, 984);
        }
    }

    /**
     * All six POINTS must match, so a frame that is only partly drawn fails.
     */
    private static void assertShows(String what, int color, Bitmap frame) {
        for (int[] p : POINTS) {
            assertShowsAt(what, color, frame, p[0], p[1]);
        }
    }

    private static void assertShowsAt(String what, int color, Bitmap frame, int x, int y) {
        int pixel = frame.getPixel(x, y);
        // Each channel may differ by at most 11: against HALFWAY's 120, a sample of 131 passes and
        // 132 fails. Alpha is not compared.
        assertTrue(what + " at " + x + "," + y + ": " + Integer.toHexString(pixel),
                Math.abs(Color.red(pixel) - Color.red(color)) < 12
                        && Math.abs(Color.green(pixel) - Color.green(color)) < 12
                        && Math.abs(Color.blue(pixel) - Color.blue(color)) < 12);
    }
}
