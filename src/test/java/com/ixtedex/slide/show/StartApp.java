/*
 * Renders the app's first screen without a device and saves it as an image. It grants storage
 * permissions, writes two solid-colour 640x480 JPEGs into the Pictures folder, and launches
 * whichever activity the launch intent names. It then runs the main looper with pauses so work
 * posted from other threads can arrive. Finally it lays out the window at a fixed 1080x1920 size
 * and draws it into a PNG under target.
 */
package com.ixtedex.slide.show;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): launches the launcher activity in Robolectric, the app's host here,
 * with two pictures in the Pictures folder, and writes a PNG of the screen to target/start.png.
 * Named without "Test" so that the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so its start-up already finds both permissions
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        int[] colors = {Color.rgb(220, 60, 60), Color.rgb(60, 160, 220)};
        for (int i = 0; i < colors.length; i++) {
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(colors[i]);
            try (FileOutputStream out = new FileOutputStream(new File(pictures, "picture" + (i + 1) + ".jpg"))) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // The class comes from the launch intent rather than a fixed name, so the captured screen
        // is whatever activity is declared as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // 50 rounds of idling with a 50 ms sleep give about 2.5 s of wall time for background work
        // to post its results.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        // Measuring and laying out explicitly gives the capture a fixed phone-sized frame,
        // whatever size the test window has.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap screen = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // Relative to the working directory; the target folder must already exist there, or
        // FileOutputStream throws.
        File png = new File(System.getProperty("user.dir"), "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + ": " + png);
    }
}
