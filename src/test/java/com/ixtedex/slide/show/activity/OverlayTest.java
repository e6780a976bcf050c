/*
 * Drives the overlay tools of EditorActivity under Robolectric: adding stickers, deleting a
 * touched sticker, placing text from KeyboardActivity, and frames. Each test opens the editor on
 * one grey 400×300 picture through TestSupport.openEditor, with the app reset before and after.
 * Dialog lists are tapped through tapItem, which idles past the adapters' tap guard. The text test
 * runs KeyboardActivity itself from the intent the editor started, then hands the result back to
 * the editor. Results are read from StickerTextArea, the static EditorActivity.LAST_SELECTED, the
 * Constants singleton, toasts and dialogs.
 */
package com.ixtedex.slide.show.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.petarljubic.keyboardcontroller.KeyboardController;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.TestSupport;
import com.ixtedex.slide.show.customComponents.MyTextView;
import com.ixtedex.slide.show.customComponents.StickerTextArea;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.models.Slideshow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    /**
     * Kept beside the editor for the editor's lifecycle; the text test builds its own local
     * controller for KeyboardActivity.
     */
    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;

    @Before
    public void openEditor() throws Exception {
        // The @After method also runs first here, so a test never starts on state left by an
        // earlier test class.
        reset();
        controller = TestSupport.openEditor(TestSupport.writePicture("p1.jpg", Color.GRAY, 400, 300));
        editor = controller.get();
    }

    @After
    public void reset() {
        TestSupport.resetApp();
    }

    /** Six stickers go onto the overlay from the stickers dialog; a seventh is refused. */
    @Test
    public void stickersAreAddedUpToSix() {
        StickerTextArea area = editor.findViewById(R.id.stickerTextArea);
        // Each round opens the stickers dialog again and picks the i-th sticker; the pick must
        // close the dialog and add exactly one image with a bitmap.
        for (int i = 0; i < 6; i++) {
            editor.findViewById(R.id.addSticker).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            tapItem(dialog, R.id.stickerList, i);
            assertFalse(dialog.isShowing());
            assertEquals(i + 1, area.getNumOfImages());
            assertNotNull(area.getLastImage().bitmap);
        }
        // Clearing the dialog record means a null below proves the seventh tap opened no dialog at
        // all.
        ShadowDialog.reset();
        editor.findViewById(R.id.addSticker).performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(editor.getString(R.string.max_stickers), ShadowToast.getTextOfLatestToast());
        assertEquals(6, area.getNumOfImages());
    }

    /**
     * Delete removes the sticker only once it was touched; before that it goes to the slide, and
     * the only slide is kept.
     */
    @Test
    public void deleteRemovesTheTouchedSticker() {
        StickerTextArea area = editor.findViewById(R.id.stickerTextArea);
        editor.findViewById(R.id.addSticker).performClick();
        tapItem(ShadowDialog.getLatestDialog(), R.id.stickerList, 0);
        assertEquals(1, area.getNumOfImages());

        // The sticker was never touched, so delete targets the only slide; that slide is kept with
        // a toast, and the sticker stays too.
        editor.findViewById(R.id.delete).performClick();
        assertEquals(editor.getString(R.string.no_images_editor), ShadowToast.getTextOfLatestToast());
        assertEquals(1, area.getNumOfImages());

        StickerTextArea.Img sticker = area.getLastImage();
        // A down and an up at the sticker's centre, 10 ms apart, form a tap that selects the
        // sticker.
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, sticker.centerX, sticker.centerY, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, sticker.centerX, sticker.centerY, 0));
        assertEquals(EditorActivity.STICKER, EditorActivity.LAST_SELECTED);
        editor.findViewById(R.id.delete).performClick();
        // Deleting needs a confirm tap inside the dialog the first delete opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, area.getNumOfImages());
        // Once the sticker is gone, the selection falls back to the slide, whose element is still
        // the only one.
        assertEquals(EditorActivity.IMAGE, EditorActivity.LAST_SELECTED);
        assertEquals(1, Slideshow.getInstance().elements.size());
    }

    /**
     * Text typed in the text screen, with a colour, an outline and a font, comes back as a cropped
     * bitmap that the editor puts on the overlay.
     */
    @Test
    public void typedTextIsAddedToTheOverlay() {
        editor.findViewById(R.id.addText).performClick();
        // The request is kept, because receiveResult later needs the same intent.
        Intent request = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(KeyboardActivity.class.getName(), request.getComponent().getClassName());

        ActivityController<KeyboardActivity> keyboard = Robolectric.buildActivity(KeyboardActivity.class, request).setup();
        // Window focus plus 400 ms of idling gives the keyboard screen time to focus its hidden
        // input.
        keyboard.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        KeyboardActivity activity = keyboard.get();
        KeyboardController controller = activity.findViewById(R.id.keyboardController);
        MyTextView text = activity.findViewById(R.id.editText);
        assertTrue(controller.hiddenEdit.hasFocus());

        // Text is typed into hiddenEdit; the assertions below read it back from the visible text
        // view.
        controller.hiddenEdit.setText("Hello");
        find(controller, "Text colour #F44336").performClick();
        find(controller, "Outline colour #000000").performClick();
        Typeface before = text.getTypeface();
        // The typeface object is compared by identity, so any new font instance counts as a
        // change.
        find(controller, "Roboto-Bold").performClick();
        assertEquals("Hello", text.getText().toString());
        // 0xFFF44336 is #F44336 with full alpha, as getCurrentTextColor returns it.
        assertEquals(0xFFF44336, text.getCurrentTextColor());
        assertNotSame(before, text.getTypeface());

        activity.findViewById(R.id.check).performClick();
        // After the check tap, 300 ms of idling lets the screen build the bitmap and finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap bitmap = Constants.getInstance().currentTextBitmap;
        assertNotNull(bitmap);
        assertEquals(0xFFF44336, Constants.getInstance().mTextOptions.textColor);
        // Finding both the text colour and black shows the fill and the outline were both drawn.
        assertTrue(hasPixel(bitmap, 0xFFF44336));
        assertTrue(hasPixel(bitmap, Color.BLACK));

        // Handing the result to the editor makes it take the bitmap from Constants onto the
        // overlay.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, null);
        StickerTextArea area = editor.findViewById(R.id.stickerTextArea);
        assertEquals(1, area.getNumOfImages());
        assertSame(bitmap, area.getLastImage().bitmap);
        // No alignment was chosen: the text lands centred, as the text field showed it.
        assertEquals(area.myWidth / 2, area.getLastImage().centerX, 0.5f);
    }

    /** A frame picked in the frames dialog shows over the preview; "no frame" clears it. */
    @Test
    public void frameIsShownAndCleared() {
        android.widget.ImageView frame = editor.findViewById(R.id.frame);
        assertNull(frame.getDrawable());
        editor.findViewById(R.id.addFrame).performClick();
        // Position 2 is some frame, while position 0 is the "no frame" entry used to clear it.
        tapItem(ShadowDialog.getLatestDialog(), R.id.frameList, 2);
        assertNotNull(frame.getDrawable());

        editor.findViewById(R.id.addFrame).performClick();
        tapItem(ShadowDialog.getLatestDialog(), R.id.frameList, 0);
        assertNull(frame.getDrawable());
    }

    /** Lays the dialog's grid out, lets the adapters' one-second tap guard pass, and taps an item. */
    private static void tapItem(Dialog dialog, int listId, int position) {
        RecyclerView list = dialog.findViewById(listId);
        // 1100 ms of idling is past the one-second guard, and the posted work lets the dialog
        // build its list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs what the click posted, such as closing the dialog, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View root, String textOrDescription) {
        ArrayList<View> found = new ArrayList<>();
        // Both flags are set, so a view matches by its text or by its content description.
        root.findViewsWithText(found, textOrDescription, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The searched text doubles as the failure message, naming the control that was not found.
        assertFalse(textOrDescription, found.isEmpty());
        return found.get(0);
    }

    /**
     * Scans every pixel and stops at the first exact ARGB match, so a colour only near the target
     * does not count.
     */
    private static boolean hasPixel(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) return true;
            }
        }
        return false;
    }
}
