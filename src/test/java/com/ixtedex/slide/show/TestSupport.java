package com.ixtedex.slide.show;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.ixtedex.slide.show.activity.EditorActivity;
import com.ixtedex.slide.show.adapters.SlideshowAdapter;
import com.ixtedex.slide.show.helpers.Constants;
import com.ixtedex.slide.show.helpers.MusicController;
import com.ixtedex.slide.show.models.Slideshow;

import org.junit.Assert;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: pictures on the device, waiting for the app's threads, opening the editor. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Puts back what one test may change in the app's singletons and statics, after running what the
     * last click posted (ButterKnife re-enables clicks through the main looper).
     */
    public static void resetApp() {
        shadowOf(Looper.getMainLooper()).idle();
        Slideshow slideshow = Slideshow.getInstance();
        slideshow.clearSlideshow();
        slideshow.setListener(null);
        // The tests' timings assume these durations: a slide shows for 2.5 s, then a transition
        // plays for at most 1 s.
        slideshow.setImageDuration(2500f);
        slideshow.setTransitionDuration(1000);
        Constants constants = Constants.getInstance();
        constants.currentMusic = null;
        constants.currentMusicPosition = 1;
        constants.croppedMusics.clear();
        constants.mEditorActivity = null;
        constants.mTextOptions = null;
        constants.currentTextBitmap = null;
        MusicController.getInstance().setMusicFile(null);
        SlideshowAdapter.currentSelected = 0;
        EditorActivity.LAST_SELECTED = EditorActivity.IMAGE;
    }

    /**
     * After a camera request (code 7) that the user denies, the app's dialog opens the app settings;
     * the user comes back from them first without the camera, then with it. allowed counts the
     * request's permissionAllowed calls.
     */
    public static void returnFromTheAppSettings(Activity activity, int[] allowed) {
        // Drops any activity already started, so the next getNextStartedActivity returns the
        // settings intent.
        shadowOf(activity).getNextStartedActivity();
        // Code 7 must match the request code that the test passed to checkPermision.
        activity.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        // The positive button of the app's denial dialog is the one that opens the app settings.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();

        // Back without the camera: storage is held, but that is not what was asked for.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Assert.assertEquals(0, allowed[0]);
        // Once the camera is held, the same return from the settings counts one permissionAllowed
        // call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Assert.assertEquals(1, allowed[0]);
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Writes a one-colour JPEG into the Pictures folder, as a camera or a download would. */
    public static File writePicture(String name, int color, int width, int height) throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File file = new File(pictures, name);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Runs the main looper, giving background threads time, until the condition holds (20 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 20000 ms, or 20 s. A condition that is never met fails the test at that
        // point instead of hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 20 s");
            }
            // Idling runs what background threads have posted so far. The sleep then gives them
            // time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted wait counts as a test failure.
                throw new AssertionError(e);
            }
        }
        // Runs what was posted along with the last change, so the caller sees a settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the editor the way GalleryActivity does, and waits until its slides are loaded. */
    public static ActivityController<EditorActivity> openEditor(File... pictures) {
        // Storage access must be held before the editor starts reading the picture files.
        grantStorage();
        ArrayList<String> paths = new ArrayList<>();
        for (File picture : pictures) {
            paths.add(picture.getAbsolutePath());
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class);
        // The editor reads the chosen paths from the "result" extra.
        intent.putStringArrayListExtra("result", paths);
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, intent).setup();
        // The window is given focus, as a shown window would have it.
        controller.windowFocusChanged(true);
        // n pictures make n slides with a transition between each pair, 2n - 1 elements: 3
        // pictures give 5. A picture that fails to load makes this wait time out.
        waitFor(() -> controller.get().findViewById(R.id.footerList) != null
                && ((androidx.recyclerview.widget.RecyclerView) controller.get().findViewById(R.id.footerList)).getAdapter() != null
                && Slideshow.getInstance().elements.size() == 2 * pictures.length - 1);
        return controller;
    }
}
