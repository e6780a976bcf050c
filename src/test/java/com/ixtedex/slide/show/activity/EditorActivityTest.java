/*
 * Drives the editor screen in Robolectric through its footer strip, where slides alternate with
 * transitions, so n pictures give 2n-1 elements. The strip also holds one extra cell, the add
 * cell. Each test starts from resetApp and four small one-colour JPEGs, then opens the editor on
 * some of them with TestSupport.openEditor. It checks the shared Slideshow singleton's elements
 * list along with the views. Colours are compared loosely because pictures pass through JPEG
 * compression, and playback time is advanced with the main looper's idleFor.
 */
package com.ixtedex.slide.show.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.MasterActivity;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.TestSupport;
import com.ixtedex.slide.show.adapters.SlideshowAdapter;
import com.ixtedex.slide.show.dialogs.DeleteDialog;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.SlideshowElement;
import com.ixtedex.slide.show.models.Transition;
import com.ixtedex.slide.show.models.transitions.BookOpenLeftToRightTransition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The editor screen: the footer strip of slides and transitions, playback, transitions, reorder, delete, add. */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {
    /**
     * The colours differ by 255 in at least one channel from each other, so assertColor's
     * tolerance of under 40 per channel cannot confuse them.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private final File[] pictures = new File[4];
    private EditorActivity editor;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        for (int i = 0; i < pictures.length; i++) {
            // Index i pairs file slideN with COLORS[N], which the colour assertions rely on;
            // slide3 ends up 180 000 ms older than slide0.
            pictures[i] = TestSupport.writePicture("slide" + i + ".jpg", COLORS[i], 64, 48);
            // Newest first in the photo chooser: slide0 is its first cell.
            pictures[i].setLastModified(1_700_000_000_000L - i * 60_000L);
        }
    }

    @After
    public void tearDown() {
        // Also reset afterwards, so singleton state from this test does not reach the next test
        // class.
        TestSupport.resetApp();
    }

    /**
     * openEditor has already waited until the Slideshow holds 2n-1 elements.
     */
    private void open(File... files) {
        editor = TestSupport.openEditor(files).get();
    }

    /**
     * The singleton's own list, so reads after a click see the editor's changes.
     */
    private List<SlideshowElement> elements() {
        return Slideshow.getInstance().elements;
    }

    /** The cell at position of a list, laid out as on screen. */
    private static View cell(RecyclerView list, int position) {
        // A floor of 400 px, because before any layout the list can report height 0 and then have
        // no row holders to find.
        int height = Math.max(list.getHeight(), 400);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + 1080, list.getTop() + height);
        // Throws NullPointerException if the position is not laid out within the 1080 px width.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The colour in the middle of what an image view shows. */
    private static int shownColor(View view) {
        // Assumes the view shows a BitmapDrawable; anything else fails with ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * For example, expected RED (255,0,0) against a decoded (250,8,3) passes, since every channel
     * differs by less than 40.
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("expected %08x, got %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 40
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    @Test
    public void footerShowsTheSlidesAndPlayPauses() {
        // Five elements, with slides at 0, 2 and 4 and transitions at 1 and 3; the add cell makes
        // the six counted below.
        open(pictures[0], pictures[1], pictures[2]);

        assertEquals(6, editor.footerList.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            // Slides sit at even adapter positions 2*i.
            assertColor(COLORS[i], shownColor(cell(editor.footerList, 2 * i).findViewById(R.id.element)));
        }
        assertTrue(elements().get(1) instanceof Transition);

        // onFirstInit starts playing; the button pauses and plays again.
        assertTrue(Slideshow.getInstance().isPlaying);
        editor.playPauseButton.performClick();
        assertFalse(Slideshow.getInstance().isPlaying);
        editor.playPauseButton.performClick();
        assertTrue(Slideshow.getInstance().isPlaying);

        // The first slide for 2.5 s, then a transition of at most 1 s, then the second slide for 2.5 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // At 4000 ms the second slide is showing: the first slide plus the transition take at most
        // 2500 + 1000 = 3500 ms, and the second slide lasts 2500 ms after that.
        assertEquals(2, SlideshowAdapter.currentSelected);
        // The preview container's first child is the image view of the current slide.
        assertColor(COLORS[1], shownColor(((ViewGroup) editor.preview).getChildAt(0)));

        // Paused, it stays on that slide; played again, it goes on to the end and stops there,
        // with the transitions' overlays gone.
        editor.playPauseButton.performClick();
        // Ten seconds while paused must leave the selection at position 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10000));
        assertEquals(2, SlideshowAdapter.currentSelected);
        editor.playPauseButton.performClick();
        // 8000 ms covers the rest even if the second slide restarted: 2500 + 1000 + 2500 = 6000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000));
        assertFalse(Slideshow.getInstance().isPlaying);
        // A single child left means the views the transitions added were removed.
        assertEquals(1, ((ViewGroup) editor.preview).getChildCount());
    }

    /** A photo taken turned, with EXIF orientation 90, makes an upright slide. */
    @Test
    public void exifRotatedJpegMakesAnUprightSlide() throws Exception {
        // Stored 300x200, left half red, right half blue; shown turned 90 degrees clockwise.
        Bitmap stored = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        stored.eraseColor(Color.RED);
        Canvas canvas = new Canvas(stored);
        // The clip limits drawColor to x 150..300, the right half.
        canvas.clipRect(150, 0, 300, 200);
        canvas.drawColor(Color.BLUE);
        File file = pictures[0];
        try (FileOutputStream out = new FileOutputStream(file)) {
            stored.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        // Only the tag changes; the pixels stay in their stored sideways order, so the editor has
        // to apply the tag for the assertions to hold.
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        open(file);
        // Turned clockwise, the left (red) half is on top in the middle of the square slide.
        Bitmap slide = ((ImagePreview) elements().get(0)).bitmap;
        // One point in the upper half of the slide and one in the lower half, one on each colour.
        assertColor(Color.RED, slide.getPixel(512, 300));
        assertColor(Color.BLUE, slide.getPixel(512, 724));
    }

    @Test
    public void theAppSettingsReturnChecksThePermissionAskedFor() {
        open(pictures[0]);
        // A one-element array lets the anonymous callback raise a count that the helper reads.
        int[] allowed = {0};
        // Request code 7 matches what returnFromTheAppSettings feeds back to
        // onRequestPermissionsResult.
        editor.checkPermision(Manifest.permission.CAMERA, 7, "", "", new MasterActivity.IPermissionInterface() {
            @Override
            public void permissionAllowed() {
                allowed[0]++;
            }

            @Override
            public void permissionDenied() {
            }
        });
        // The helper asserts the count: 0 after a return without the camera, and 1 once the camera
        // is granted.
        TestSupport.returnFromTheAppSettings(editor, allowed);
    }

    @Test
    public void aTransitionSlotOpensTheListAndAPickReplacesIt() {
        open(pictures[0], pictures[1], pictures[2]);
        // The list opens by sliding up, so a smaller Y afterwards shows it opened.
        float closedY = editor.transitionsContainer.getY();
        Transition old = (Transition) elements().get(1);
        SlideshowElement other = elements().get(3);

        // Position 1 is the first transition slot.
        cell(editor.footerList, 1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(editor.transitionsContainer.getY() < closedY);
        assertSame(editor.mTransitionsAdapter, editor.transitionsList.getAdapter());
        // The list has 26 entries; the highest indexOfTransition among the shown transition
        // classes is 25.
        assertEquals(26, editor.transitionsList.getAdapter().getItemCount());

        // List position equals indexOfTransition, as the next assertion checks, so choosing an
        // index other than the current one forces a different class.
        int pick = old.indexOfTransition == 0 ? 1 : 0;
        cell(editor.transitionsList, pick).performClick();
        Transition picked = (Transition) elements().get(1);
        assertEquals(pick, picked.indexOfTransition);
        assertNotEquals(old.getClass(), picked.getClass());
        // The other transition slot keeps its very object.
        assertSame(other, elements().get(3));
    }

    @Test
    public void applyToAllAndRandomChangeEverySlot() {
        open(pictures[0], pictures[1], pictures[2]);
        Transition first = (Transition) elements().get(1);
        // A page transition, whose preview draws its slides frame by frame.
        Transition second = new BookOpenLeftToRightTransition();
        // Written straight into the list, bypassing the editor; clicking cell 3 then makes this
        // the selected slot, whose type applyToAll spreads.
        elements().set(3, second);
        cell(editor.footerList, 3).performClick();

        editor.applyToAll.performClick();
        // The replaced transition's preview goes on drawing to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Both slots get new objects of the chosen class, not the chosen instance itself.
        Transition[] applied = {(Transition) elements().get(1), (Transition) elements().get(3)};
        assertNotSame(first, applied[0]);
        assertNotSame(second, applied[1]);
        assertEquals(second.getClass(), applied[0].getClass());
        assertEquals(second.getClass(), applied[1].getClass());

        // Random picks can repeat a type, so only object identity is checked.
        editor.random.performClick();
        assertNotSame(applied[0], elements().get(1));
        assertNotSame(applied[1], elements().get(3));
        // The open list marks the new transition of the slot it was opened for.
        assertEquals(((Transition) elements().get(3)).indexOfTransition, editor.mTransitionsAdapter.currentPosition);
    }

    @Test
    public void dragMovesASlide() {
        open(pictures[0], pictures[1], pictures[2]);
        // With playback paused, only the drag changes the selection.
        editor.playPauseButton.performClick();
        SlideshowElement first = elements().get(0);
        SlideshowElement second = elements().get(2);
        List<SlideshowElement> transitions = List.of(elements().get(1), elements().get(3));
        RecyclerView list = editor.footerList;
        View dragged = cell(list, 0);
        int width = dragged.getWidth();
        // Every move lies on the row's vertical middle; x grows by a quarter width per step,
        // reaching 0.5 + 10 * 0.25 = 3 widths.
        float y = dragged.getTop() + dragged.getHeight() / 2f;

        // A long press on the first slide, then a drag to the right in small steps, past the
        // transition and over the next slide, as a finger moves.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, width / 2f, y, 0));
        // Holding 100 ms past the long-press timeout starts the drag before any move is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int step = 1; step <= 10; step++) {
            // Re-lays out the list before each move, so moved rows have positions for the next
            // event.
            cell(list, 0);
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    width / 2f + step * width / 4f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                width * 3f, y, 0));
        // Lets the drop animation and posted updates finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // The two slides swapped; the transitions stayed where they were.
        assertEquals(List.of(second, transitions.get(0), first, transitions.get(1), elements().get(4)), elements());
        // The selection follows the dragged slide.
        assertEquals(2, SlideshowAdapter.currentSelected);
        // Position 0 now holds the second picture, green.
        assertColor(COLORS[1], shownColor(cell(list, 0).findViewById(R.id.element)));
    }

    /**
     * Takes the most recently shown dialog; if the click showed some other dialog, the cast fails.
     */
    private DeleteDialog delete() {
        editor.delete.performClick();
        return (DeleteDialog) ShadowDialog.getLatestDialog();
    }

    private void answer(DeleteDialog dialog, int button) {
        assertTrue(dialog.isShowing());
        dialog.findViewById(button).performClick();
        // Runs what the button posted before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deleteAsksThenRemovesTheSlideAndANeighbouringTransition() {
        open(pictures[0], pictures[1], pictures[2]);
        // Kept to check which transition survives the deletion.
        SlideshowElement lastTransition = elements().get(3);

        // Selects the second slide.
        cell(editor.footerList, 2).performClick();
        answer(delete(), R.id.cancel);
        // Cancel leaves all five elements.
        assertEquals(5, elements().size());

        // A slide past the first drops the transition before it.
        answer(delete(), R.id.delete);
        // From 5 to 3: the slide at 2 and the transition at 1 go, and the old transition at 3
        // moves to 1.
        assertEquals(3, elements().size());
        assertEquals(pictures[0].getAbsolutePath(), ((ImagePreview) elements().get(0)).path);
        assertSame(lastTransition, elements().get(1));
        assertEquals(pictures[2].getAbsolutePath(), ((ImagePreview) elements().get(2)).path);

        // The first slide drops the transition after it.
        cell(editor.footerList, 0).performClick();
        DeleteDialog dialog = delete();
        answer(dialog, R.id.delete);
        // From 3 to 1: the slide at 0 and the transition at 1 go.
        assertEquals(1, elements().size());
        assertEquals(pictures[2].getAbsolutePath(), ((ImagePreview) elements().get(0)).path);

        // The last slide stays, with a toast instead of the question.
        editor.delete.performClick();
        // No new dialog was shown; the latest is still the one answered above.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals(editor.getString(R.string.no_images_editor), ShadowToast.getTextOfLatestToast());
        assertEquals(1, elements().size());
    }

    @Test
    public void theAddCellAppendsThePicturesChosenWithTransitions() throws Exception {
        open(pictures[0], pictures[1]);
        // With two pictures, elements end at index 2, so position 3 is the add cell.
        cell(editor.footerList, 3).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ChoosePhotoActivity.class.getName(), request.intent.getComponent().getClassName());

        ChoosePhotoActivity chooser = Robolectric.buildActivity(ChoosePhotoActivity.class, request.intent).setup().get();
        RecyclerView grid = (RecyclerView) ((ViewGroup) chooser.findViewById(R.id.gridGallery)).getChildAt(0);
        // One cell per picture, newest first, so cells 2 and 3 hold slide2 and slide3.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
        cell(grid, 2).performClick();
        cell(grid, 3).performClick();
        chooser.findViewById(R.id.createVideo).performClick();
        // The chooser returns the picked paths with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // Each of the two new pictures brings a transition before it: 3 + 2 * 2 = 7.
        TestSupport.waitFor(() -> elements().size() == 7);
        // Indices 3 and 5 are the new transitions.
        for (int i = 3; i < 7; i += 2) {
            assertTrue(elements().get(i) instanceof Transition);
        }
        assertEquals(pictures[2].getAbsolutePath(), ((ImagePreview) elements().get(4)).path);
        assertEquals(pictures[3].getAbsolutePath(), ((ImagePreview) elements().get(6)).path);
        // Seven elements plus the add cell.
        assertEquals(8, editor.footerList.getAdapter().getItemCount());

        // A chosen file that is no picture is left out, as when the editor opens.
        File broken = new File(pictures[0].getParentFile(), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Three bytes that no image decoder can read.
            out.write(new byte[]{1, 2, 3});
        }
        Intent more = new Intent().putStringArrayListExtra("result", new ArrayList<>(List.of(broken.getPath())));
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, more);
        // The element count stays 7 whether or not loading is done, so the wait is on the progress
        // view being hidden.
        TestSupport.waitFor(() -> editor.progressContainer.getVisibility() == View.GONE);
        // The unreadable file added nothing.
        assertEquals(7, elements().size());
    }
}
