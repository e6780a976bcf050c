/*
 * Application subclass that, when created, records screen size data in static fields, starts the
 * CMS with two resource flags, and loads a watermark bitmap when hasWatermark is set.
 * drawWatermark paints that bitmap in 1024-unit canvas coordinates. getScreenSizeInInches fills
 * the static inches, scale, WIDTH and HEIGHT fields as a side effect of returning a diagonal size.
 * MultiDex is installed in attachBaseContext, which runs before onCreate.
 */
package com.ixtedex.slide.show;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.cms.CMSMain;

public class UIApplication
extends MultiDexApplication {
	public static double inches;
    /**
     * Stays null when hasWatermark is false, and drawWatermark then draws nothing.
     */
    protected static Bitmap watermark;
	public static int maxNumOfImages = 12;

	public static double screenInches;
	public static float scale;
	public static float WIDTH;
	public static float HEIGHT;

	@Override
	public void onCreate() {
		 super.onCreate();

        screenInches = getScreenSizeInInches(getApplicationContext());
		CMSMain.startCMS(getResources().getBoolean(R.bool.fromServer), getResources().getBoolean(R.bool.crossPromotion));

        if (getResources().getBoolean(R.bool.hasWatermark)){
            watermark = BitmapFactory.decodeResource(getResources(), R.drawable.watermark);
        }
	}

    public static void drawWatermark(Canvas surface){
        if (watermark != null && !watermark.isRecycled()) {
            // Width-to-height ratio. For example, a 400x200 image gives r = 2, so the box is
            // 204.8/2 = 102.4 tall and its top edge sits at 921.6.
            float r = ((float) watermark.getWidth()) / watermark.getHeight();

            // watermark in the bottom-left corner of a 1024 canvas, 20% wide, keeping its aspect ratio
            RectF dst = new RectF(0, 1024.0f - 204.8f / r, 204.8f, 1024.0f);

            surface.drawBitmap(watermark, null, dst, null);
        }
    }

    public static double getScreenSizeInInches(Context context) {
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metrics);
		int horizontalWidth = metrics.widthPixels;
		int displayHeight = metrics.heightPixels;
		int dens = metrics.densityDpi;

		double widthInchesSquared = Math.pow((double)horizontalWidth / dens, 2.0D);
		double heightInchesSquared = Math.pow((double)displayHeight / dens, 2.0D);
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// This diagonal, not the returned one, sets inches and scale. For example, 1080x1920 at
		// 480 dpi gives sqrt(1080² + 1920²) ≈ 2202.9 pixels, or about 4.59 inches.
		double diagonalInches = Math.sqrt(displayMetrics.widthPixels * displayMetrics.widthPixels + displayMetrics.heightPixels * displayMetrics.heightPixels) / displayMetrics.densityDpi;
		inches = diagonalInches;

		scale = displayMetrics.density;
		// Screens above 9 inches get double the density and screens above 6 up to 9 inches get 1.5
		// times it. For example, density 2.0 on a 10-inch screen gives scale 4.0.
		if(diagonalInches > 9) {
			scale = scale*2;
		}
		else if(diagonalInches > 6) {
			scale = (float) (scale*1.5);
		}
		Display display = windowManager.getDefaultDisplay();
		WIDTH = display.getWidth();
		HEIGHT = display.getHeight();

		// The returned size comes from the WindowManager metrics gathered at the start of the
		// method.
		return Math.sqrt(widthInchesSquared + heightInchesSquared);
	}

	public static boolean isOnline(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
	}

	public static String getApplicationName(Context context) {
		// Requires the application label to be a string resource, because getString with labelRes
		// 0 throws Resources.NotFoundException.
		int stringId = context.getApplicationInfo().labelRes;
		return context.getString(stringId);
	}

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

}
