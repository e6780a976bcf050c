/*
 * Drives GalleryActivity under Robolectric over three pictures written to storage with staggered
 * modification times. setUp grants storage, writes the pictures, builds the activity and waits
 * until the grid's adapter holds all three. It then idles two seconds so the create button's guard
 * has passed. Grid taps lay the RecyclerView out at a fixed size first, so view holders exist for
 * the positions being tapped. Results are read from the footer's children, the latest dialog and
 * the started intent; one test walks the denied-permission path through the app settings screen
 * and back.
 */
package com.ixtedex.slide.show.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixtedex.slide.show.MasterAppCompatActivity;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.TestSupport;
import com.ixtedex.slide.show.UIApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

/** The gallery screen: the grid of the Pictures folder, the picked footer and the create button. */
@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * The cap is a static, so it outlives a test that lowers it; it is saved here and restored in
     * tearDown.
     */
    private final int maxImages = UIApplication.maxNumOfImages;
    private final File[] pictures = new File[3];
    private GalleryActivity gallery;
    private RecyclerView grid;
    private LinearLayout footer;

    @Before
    public void setUp() throws Exception {
        TestSupport.grantStorage();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            pictures[i] = TestSupport.writePicture("picture" + i + ".jpg", colors[i], 64, 48);
            // Newest first in the grid: picture0 is the first cell.
            pictures[i].setLastModified(1_700_000_000_000L - i * 60_000L);
        }
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        // gridGallery is a container whose first child is the RecyclerView.
        grid = (RecyclerView) ((ViewGroup) gallery.findViewById(R.id.gridGallery)).getChildAt(0);
        footer = gallery.findViewById(R.id.footer);
        // No tap is valid until the adapter is set and holds all three pictures.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        // The create button ignores taps within a second of the last one, counted from boot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @After
    public void tearDown() {
        UIApplication.maxNumOfImages = maxImages;
    }

    private void tap(int position) {
        // Measuring and laying out at an exact 1080×1600 creates view holders; without it
        // findViewHolderForAdapterPosition finds none and the click line fails.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1600);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Absolute paths in the given order, for comparing with the editor intent's "result" list.
     */
    private ArrayList<String> paths(int... indexes) {
        ArrayList<String> paths = new ArrayList<>();
        for (int i : indexes) {
            paths.add(pictures[i].getAbsolutePath());
        }
        return paths;
    }

    @Test
    public void pickedPicturesFillTheFooterAndCreateVideoOpensTheEditorWithThemInPickOrder() {
        // Picks run 2, 0, 1, unlike grid order, so the check below can tell pick order from grid
        // order.
        tap(2);
        tap(0);
        tap(1);
        assertEquals(3, footer.getChildCount());

        // Removing the middle footer entry drops picture0, leaving picks 2 then 1.
        footer.getChildAt(1).findViewById(R.id.close_btn).performClick();
        assertEquals(2, footer.getChildCount());

        gallery.findViewById(R.id.createVideo).performClick();
        Intent started = shadowOf(gallery).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(paths(2, 1), started.getStringArrayListExtra("result"));
        // The pick is cleared for the next video.
        assertEquals(0, footer.getChildCount());
    }

    @Test
    public void pickingPastTheCapShowsTheOverflowAlert() {
        // With the cap at 2, the first two picks pass and the third must be refused.
        UIApplication.maxNumOfImages = 2;
        tap(0);
        tap(1);
        // No alert may appear while picks are still under the cap.
        assertNull(ShadowDialog.getLatestDialog());
        tap(2);

        assertEquals(2, footer.getChildCount());
        assertAlert(R.string.too_many_images);
    }

    @Test
    public void createVideoWithNothingPickedShowsTheNoImagesAlert() {
        gallery.findViewById(R.id.createVideo).performClick();

        assertAlert(R.string.no_images);
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void storageGrantedInTheAppSettingsSetsUpTheGrid() {
        // Without the storage grant, setup starts the system permission request instead of filling
        // the grid.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GalleryActivity denied = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(denied).getNextStartedActivity().getAction());
        // Denied for good: the system asks no more, so the app offers its settings screen.
        denied.onRequestPermissionsResult(123, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // The alert's positive button leads to the app's settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(denied).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // The grant is given while the settings screen is open; returning with RESULT_CANCELED
        // must still recheck and set up the grid.
        TestSupport.grantStorage();
        shadowOf(denied).receiveResult(settings, Activity.RESULT_CANCELED, null);
        RecyclerView deniedGrid = (RecyclerView) ((ViewGroup) denied.findViewById(R.id.gridGallery)).getChildAt(0);
        TestSupport.waitFor(() -> deniedGrid.getAdapter() != null && deniedGrid.getAdapter().getItemCount() == 3);
    }

    @Test
    public void theAppSettingsReturnChecksThePermissionAskedFor() {
        // A one-cell array lets the anonymous callback raise a count that the test can still read.
        int[] allowed = {0};
        gallery.checkPermision(Manifest.permission.CAMERA, 7, "", "", new MasterAppCompatActivity.IPermissionInterface() {
            @Override
            public void permissionAllowed() {
                allowed[0]++;
            }

            @Override
            public void permissionDenied() {
            }
        });
        // The count of permissionAllowed calls goes with the gallery to
        // TestSupport.returnFromTheAppSettings.
        TestSupport.returnFromTheAppSettings(gallery, allowed);
    }

    @Test
    public void backFinishesTheGallery() {
        gallery.onBackPressed();

        assertTrue(gallery.isFinishing());
        // Back closes the gallery and opens no other screen.
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    private void assertAlert(int message) {
        // The appcompat dialog keeps its text in the view with id android.R.id.message.
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View text = dialog.findViewById(android.R.id.message);
        assertEquals(gallery.getString(message), ((android.widget.TextView) text).getText().toString());
    }
}
