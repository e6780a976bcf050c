package com.ixtedex.slide.show.models;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * What fills a slide around its picture. Types: 0 = color, 1 = filter (the picture through a
 * GPUImage filter), 2 = blur (the picture blurred).
 */
public class BackgroundImage {
    // The blur works on a copy whose longer side is at most this, which keeps it fast and makes
    // the radius act on a similar share of any picture.
    private static final int BLUR_SIZE = 200;

    public int myType;
    public GPUImageFilter filter;
    public int color;
    // Position of this background in the crop dialog's list.
    public int cropImageFilterPosition;

    public BackgroundImage(int type) {
        myType = type;
    }

    public BackgroundImage copy() {
        BackgroundImage copy = new BackgroundImage(myType);
        copy.filter = filter;
        copy.color = color;
        copy.cropImageFilterPosition = cropImageFilterPosition;
        return copy;
    }

    /**
     * A blurred copy of bitmap, the same size. The blur is three box blur passes of the given
     * radius on a copy scaled down to BLUR_SIZE, then scaled back up.
     */
    public static Bitmap blurImage(Context context, Bitmap bitmap, int radius) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The ratio never goes above 1, so small pictures are not enlarged before blurring. For
        // example, 1000x500 gives 0.2, which makes a 200x100 copy.
        float ratio = Math.min(1f, (float) BLUR_SIZE / Math.max(width, height));
        // At least 1 pixel on each side, because a very thin picture would otherwise round to 0.
        // For example, 4000x4 gives 200x0.2, which becomes 200x1.
        int w = Math.max(1, Math.round(width * ratio));
        int h = Math.max(1, Math.round(height * ratio));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);

        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        // When the size already fits, createScaledBitmap can return bitmap itself. That bitmap
        // belongs to the caller and must not be recycled here.
        if (small != bitmap) small.recycle();
        int[] buffer = new int[w * h];
        // Each pass blurs rows from pixels into buffer, then columns back into pixels, so the
        // result always ends up in pixels. Three box passes give a close approximation to a
        // Gaussian blur.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, w, h, radius, true);
            boxBlur(buffer, pixels, w, h, radius, false);
        }
        Bitmap blurred = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        // No scale-up is needed, and blurred is a new bitmap, never the input.
        if (w == width && h == height) return blurred;
        Bitmap result = Bitmap.createScaledBitmap(blurred, width, height, true);
        blurred.recycle();
        return result;
    }

    /**
     * One box blur pass along rows (horizontal) or columns, from src into dst, with a running sum
     * per channel. Edge pixels are repeated past the border.
     */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int stride = horizontal ? 1 : w;
        // The number of samples in each average. For example, radius 25 averages 51 pixels, and
        // radius 0 copies the line unchanged.
        int window = 2 * radius + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            // Sums of the window around the first pixel of the line. Samples past the border
            // repeat the edge pixel.
            int a = 0, r = 0, g = 0, b = 0;
            for (int k = -radius; k <= radius; k++) {
                int c = src[start + clamp(k, length) * stride];
                // The unsigned shift keeps alpha values of 128 and above from turning negative.
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * stride] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // The window slides one step: the sample at i - radius leaves it and the one at i
                // + radius + 1 enters it, ready for the next output.
                int out = src[start + clamp(i - radius, length) * stride];
                int in = src[start + clamp(i + radius + 1, length) * stride];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /**
     * Clamping repeats the edge pixel, so a window wider than the line counts the edge pixel
     * several times.
     */
    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    /**
     * A bitmap of the same size as bitmap, filled with color.
     */
    public Bitmap getBitmapByColor(Bitmap bitmap, int color) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        result.eraseColor(color);
        return result;
    }

    /**
     * bitmap through filter. Needs OpenGL ES 2.0 (GPUImage).
     */
    public Bitmap getBitmapWithFilter(Bitmap bitmap, GPUImageFilter filter, Context context) {
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(filter);
        gpuImage.setImage(bitmap);
        Bitmap result = gpuImage.getBitmapWithFilterApplied();
        // The result is read out before deleteImage is called.
        gpuImage.deleteImage();
        return result;
    }
}
