/*
 * Robolectric tests that press the editor's crop, filter and settings buttons and then check the
 * shared Slideshow singleton, the stored durations and the intents the editor starts. Each test
 * opens an editor over generated pictures and steps through dialogs with helpers. The helpers wait
 * out the one-tap-per-second guards, pick a crop background, answer the apply warning and build
 * touch gestures. Results are read back through Slideshow.getInstance() and ShadowDialog's latest
 * dialog, so each step must finish before the next dialog is looked up.
 */
package com.ixtedex.slide.show.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.TestSupport;
import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.adapters.SlideshowAdapter;
import com.ixtedex.slide.show.customComponents.CropArea;
import com.ixtedex.slide.show.helpers.PreferencesManager;
import com.ixtedex.slide.show.helpers.RaterDialog;
import com.ixtedex.slide.show.models.ImagePreview;
import com.ixtedex.slide.show.models.Slideshow;
import com.ixtedex.slide.show.models.Transition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Backgrounds (crop), filters and settings, reached from the editor's buttons. */
@RunWith(RobolectricTestRunner.class)
public class EditDialogsTest {
    /**
     * Slides alternate between these two solid colours, so even and odd slides can be told apart
     * by their corner pixel.
     */
    private static final int PICTURE_1 = Color.rgb(40, 160, 60);
    private static final int PICTURE_2 = Color.rgb(200, 120, 30);
    // Positions in the background list: blur, then (no filters without OpenGL ES) the bg_colors.
    private static final int BLUR = 0, BLACK = 2, RED = 3;

    /**
     * Set by open() or directly by a test before any helper that clicks its views.
     */
    private EditorActivity editor;

    @Before
    public void setUp() throws Exception {
        // Called both before and after each test, so every test starts from the same app state.
        TestSupport.resetApp();
    }

    @After
    public void tearDown() {
        TestSupport.resetApp();
    }

    /**
     * Slides sit at even positions of Slideshow.elements with transitions between them, so with
     * two pictures the second slide is element 2, as corner(2) relies on.
     */
    private void open(int pictures) throws Exception {
        File[] files = new File[pictures];
        for (int i = 0; i < pictures; i++) {
            // Picture 0 is PICTURE_1 and picture 1 is PICTURE_2, each 640x480.
            files[i] = TestSupport.writePicture("slide" + i + ".jpg", i % 2 == 0 ? PICTURE_1 : PICTURE_2, 640, 480);
        }
        editor = TestSupport.openEditor(files).get();
    }

    /** Lets a second pass, so the dialogs' one-tap-per-second guards take the next tap. */
    private static void later() {
        // Advances the main looper's clock by 1100 ms, just past one second, and runs anything
        // that comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static int corner(int element) {
        // The top-left pixel shows the slide's background rather than the picture, as the red and
        // black checks below show. It casts to ImagePreview, so only slide positions may be
        // passed.
        return ((ImagePreview) Slideshow.getInstance().elements.get(element)).bitmap.getPixel(0, 0);
    }

    private static void assertNear(int expected, int actual) {
        // Each of the red, green and blue channels may differ by at most 11. This lets a blurred
        // background pass as near the picture's own colour.
        assertTrue(Integer.toHexString(actual) + " is not near " + Integer.toHexString(expected),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    /** Opens the crop dialog on the selected slide and picks the background at position. */
    private CropImageDialog cropAndPick(int position) {
        // Without this wait the crop button's guard could drop the click.
        later();
        editor.findViewById(R.id.crop).performClick();
        CropImageDialog dialog = (CropImageDialog) ShadowDialog.getLatestDialog();
        // Runs pending main-looper work so the dialog lays out before focus is reported and its
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.onWindowFocusChanged(true);
        RecyclerView list = dialog.findViewById(R.id.cropBackGroundList);
        // A row's view holder exists only once the RecyclerView has bound that position.
        TestSupport.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.stickerPreview).performClick();
        return dialog;
    }

    /** Taps done and answers the warning: "video" applies to all slides, "photo" to this one. */
    private static void apply(CropImageDialog dialog, int choice) {
        // Done opens a WarningDialog rather than applying at once, so the choice below must be
        // tapped before the crop dialog closes.
        dialog.findViewById(R.id.done).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        assertTrue(warning instanceof WarningDialog);
        // choice is R.id.video or R.id.photo, a button inside the warning.
        warning.findViewById(choice).performClick();
        TestSupport.waitFor(() -> !dialog.isShowing());
    }

    /**
     * Builds one event with a pointer per x value in xs. Pointer ids run 0 to n-1, and every
     * pointer sits on the view's vertical middle.
     */
    private static void touch(View view, int action, float... xs) {
        int n = xs.length;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = view.getHeight() / 2f;
        }
        long now = SystemClock.uptimeMillis();
        // After the pointer arrays the arguments are metaState 0, buttonState 0, x and y precision
        // 1, device 0, edge flags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        // The event goes back to MotionEvent's pool once it has been dispatched.
        event.recycle();
    }

    @Test
    public void cropAppliesColourAndPinchedScaleToThisSlide() throws Exception {
        open(2);
        // Recorded before cropping so the last assert can show the second slide was left
        // unchanged.
        int otherCorner = corner(2);
        CropImageDialog dialog = cropAndPick(RED);

        // Pinch the picture from 80 to 96 pixels between the fingers: 1.2 times its size.
        CropArea area = dialog.findViewById(R.id.imagePreview);
        float cx = area.getWidth() / 2f;
        touch(area, MotionEvent.ACTION_DOWN, cx - 40);
        // The pointer index 1 is shifted into the action bits, so this reports the second finger
        // going down, 80 px from the first.
        touch(area, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 40, cx + 40);
        // The fingers end 96 px apart: 96 / 80 = 1.2, the scale expected below.
        touch(area, MotionEvent.ACTION_MOVE, cx - 48, cx + 48);
        touch(area, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 48, cx + 48);
        touch(area, MotionEvent.ACTION_UP, cx - 48);

        // "photo" limits the change to the selected slide, which is slide 0 here.
        apply(dialog, R.id.photo);

        ImagePreview slide = (ImagePreview) Slideshow.getInstance().elements.get(0);
        assertEquals(1.2f, slide.scale, 0.01f);
        // The corner must equal the red background's colour exactly, not just come near it.
        assertEquals(0xFFE53935, corner(0));
        assertEquals(otherCorner, corner(2));
    }

    @Test
    public void cropAppliesBackgroundToAllSlidesAndBlurBringsThePictureBack() throws Exception {
        open(2);
        // A new slide has the blurred picture behind it.
        assertNear(PICTURE_1, corner(0));
        // Applying to all before a background is picked gives every slide that blur.
        later();
        // Done is tapped with no background picked, so the blur already shown is what gets
        // applied.
        editor.findViewById(R.id.crop).performClick();
        apply((CropImageDialog) ShadowDialog.getLatestDialog(), R.id.video);
        // Slide 2 is blurred from its own picture, so its corner comes near PICTURE_2, not
        // PICTURE_1.
        assertNear(PICTURE_2, corner(2));

        apply(cropAndPick(BLACK), R.id.video);
        assertEquals(Color.BLACK, corner(0));
        assertEquals(Color.BLACK, corner(2));

        // The crop dialog works on the slide selected in the adapter; 2 is the second slide's
        // element position.
        SlideshowAdapter.currentSelected = 2;
        apply(cropAndPick(BLUR), R.id.photo);
        assertNear(PICTURE_2, corner(2));
        assertEquals(Color.BLACK, corner(0));
    }

    /** After a small slide, a larger camera photo, turned by its EXIF orientation, is added to the crop area by path. */
    @Test
    public void cropAreaShowsAPhotoAddedByPathUpright() throws Exception {
        editor = TestSupport.openEditor(TestSupport.writePicture("small.jpg", PICTURE_1, 160, 120)).get();
        CropArea area = cropAndPick(BLUR).findViewById(R.id.imagePreview);
        // The image is stored as 240x180. The EXIF tag set below turns it upright to 180x240.
        File photo = TestSupport.writePicture("turned.jpg", PICTURE_2, 240, 180);
        ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        area.addImage(photo.getAbsolutePath(), CropArea.TYPE_PHOTO, null);
        CropArea.Img image = area.getImage();
        // Fitted into the square area, 180x240 upright.
        assertEquals(area.getWidth() * 0.75f, image.getMaxX() - image.getMinX(), 1f);
        assertEquals(area.getHeight(), image.getMaxY() - image.getMinY(), 1f);
    }

    @Test
    public void filtersButtonOpensTheFilterDialog() throws Exception {
        // GPUImage needs OpenGL ES, which this host lacks: only the dialog itself can run here.
        open(2);
        editor.findViewById(R.id.addFilters).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the dialog's own type and visibility are checked, because filter previews cannot
        // render here.
        assertTrue(dialog instanceof FilterDialog);
        assertTrue(dialog.isShowing());

        // Closing through done picks no filter, so nothing asks where to apply one.
        dialog.findViewById(R.id.done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Still the same latest dialog: closing opened no warning.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    private SettingsDialog openSettings() {
        later();
        editor.findViewById(R.id.settings).performClick();
        // As with cropping, the click is preceded by later() to clear the button's tap guard.
        SettingsDialog dialog = (SettingsDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void settingsShowTheStoredDurationsAndDoneWritesNewOnes() throws Exception {
        // Three pictures give three slides and two transitions.
        open(3);
        Slideshow.getInstance().setImageDuration(3000f);
        Slideshow.getInstance().setTransitionDuration(1500);
        SettingsDialog dialog = openSettings();
        SeekBar total = dialog.findViewById(R.id.seekBarDuration);
        SeekBar transition = dialog.findViewById(R.id.seekBarTransition);

        // 3 x 3 s + 2 x 1.5 s = 12 s in all, transitions of 1.5 s.
        assertEquals("12", ((TextView) dialog.findViewById(R.id.secondsDuration)).getText().toString());
        assertEquals("1.5", ((TextView) dialog.findViewById(R.id.transitionDuration)).getText().toString());
        // The transition bar counts tenths of a second: 1.5 s is 15.
        assertEquals(15, transition.getProgress());

        // 30 s in all with 0.3 s transitions: 3 images share 30 - 2 x 0.3 = 29.4 s.
        total.setProgress(27000);
        transition.setProgress(3);
        // Needed so done's tap guard accepts the click after openSettings.
        later();
        dialog.findViewById(R.id.done).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(300, Slideshow.getInstance().getTransitionDuration());
        assertEquals(9800f, Slideshow.getInstance().getImageDuration(), 0.5f);
        // Every Transition element gets the new 300 ms, not just the stored default.
        for (Object element : Slideshow.getInstance().elements) {
            if (element instanceof Transition) {
                assertEquals(300, ((Transition) element).duration);
            }
        }
    }

    @Test
    public void shareLimitButtonsClampTheTotal() throws Exception {
        open(2);
        SettingsDialog dialog = openSettings();
        SeekBar total = dialog.findViewById(R.id.seekBarDuration);
        // Starting from the maximum means each limit button below must lower the total.
        total.setProgress(total.getMax());

        // The buttons run from the loosest cap to the strictest, so each click lowers progress
        // further.
        dialog.findViewById(R.id.whatsapp).performClick();
        assertEquals(179000, total.getProgress());
        dialog.findViewById(R.id.instagram).performClick();
        assertEquals(59000, total.getProgress());
        dialog.findViewById(R.id.twitter).performClick();
        assertEquals(29000, total.getProgress());
        // A looser limit leaves a shorter total alone.
        dialog.findViewById(R.id.viber).performClick();
        assertEquals(29000, total.getProgress());
    }

    private Intent started() {
        // Takes the next started intent off Robolectric's queue, so successive calls return
        // successive intents.
        return shadowOf(editor).getNextStartedActivity();
    }

    private void rate(SettingsDialog dialog, int stars) {
        later();
        // Opens a RaterDialog, whose rate button acts on the chosen star count.
        dialog.findViewById(R.id.rateApp).performClick();
        Dialog rater = ShadowDialog.getLatestDialog();
        assertTrue(rater instanceof RaterDialog);
        ((RatingBar) rater.findViewById(R.id.raterStars)).setRating(stars);
        rater.findViewById(R.id.raterRate).performClick();
        // Tapping rate closes the rater whatever the count.
        assertFalse(rater.isShowing());
    }

    @Test
    public void settingsButtonsStartTheirIntents() throws Exception {
        open(2);
        // A store app that takes market links, which "more apps" looks for first.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + editor.getString(R.string.moreApps)));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "Store";
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.example.store";
        // With this entry the package manager resolves market links, so "more apps" takes the
        // store path.
        shadowOf(editor.getPackageManager()).addResolveInfoForIntent(market, store);
        SettingsDialog dialog = openSettings();
        String mail = "mailto:" + editor.getString(R.string.feedbackMail);

        rate(dialog, 5);
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Five stars send the user to the store page for this app's package.
        assertEquals("market://details?id=" + editor.getPackageName(), intent.getDataString());
        // A high rating also stores KEY_RATED as true in preferences.
        assertTrue(PreferencesManager.getInstance(editor).getPref().getBoolean(RaterDialog.KEY_RATED, false));

        rate(dialog, 2);
        // Two stars start a feedback email instead of the store page.
        intent = started();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(mail, intent.getDataString());

        later();
        dialog.findViewById(R.id.sendFeedback).performClick();
        intent = started();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals(mail, intent.getDataString());

        later();
        dialog.findViewById(R.id.shareApp).performClick();
        intent = started();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent send = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(editor.getString(R.string.shareLink)));

        later();
        dialog.findViewById(R.id.moreApps).performClick();
        intent = started();
        assertEquals(market.getData(), intent.getData());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());

        dialog.findViewById(R.id.privacyPolicy).performClick();
        intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(editor.getString(R.string.privacyPolicyURL), intent.getDataString());
    }
}
