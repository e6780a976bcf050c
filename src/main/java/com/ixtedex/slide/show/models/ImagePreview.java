package com.ixtedex.slide.show.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * One picture of the slideshow. nativeBitmap is the decoded picture, bitmap the square slide made
 * from it by generateSquareBitmap.
 */
public class ImagePreview extends SlideshowElement {
    /**
     * Every slide is a square of this many pixels per side.
     */
    private static final int SLIDE_SIZE = 1024;

    public Bitmap bitmap;
    public Bitmap nativeBitmap;
    public float duration;
    public String path;
    // Set when a filter is applied to the picture; null means no filter.
    public GPUImage gpuImage;
    // null means a blurred background.
    public BackgroundImage mBackgroundImage;
    // Size of the picture in the slide, as a ratio to the size that just fits.
    public float scale = 1f;

    /**
     * Makes the SLIDE_SIZE square slide from src, keeps it in bitmap and returns it: the
     * background fills the square (center-cropped), and src, scaled to fit times scale, is drawn
     * centered over it.
     */
    public Bitmap generateSquareBitmap(Bitmap src, Context context) {
        Bitmap slide = Bitmap.createBitmap(SLIDE_SIZE, SLIDE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(slide);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

        Bitmap background = getBackgroundImage(src, context, mBackgroundImage);
        // The source rect is the largest centred square of the background, so the background fills
        // the slide without being stretched. For example, 300x200 gives (50, 0, 250, 200).
        canvas.drawBitmap(background, centerCrop(background.getWidth(), background.getHeight()), new Rect(0, 0, SLIDE_SIZE, SLIDE_SIZE), paint);
        // src is still drawn below, so it must never be recycled here.
        if (background != src) background.recycle();

        // For example, a 2048x1024 picture at scale 1 gives min(0.5, 1) = 0.5, so it is drawn at
        // 1024x512 with left 0 and top 256. A scale above 1 pushes the picture past the slide's
        // edges.
        float fit = Math.min((float) SLIDE_SIZE / src.getWidth(), (float) SLIDE_SIZE / src.getHeight()) * scale;
        float width = src.getWidth() * fit;
        float height = src.getHeight() * fit;
        float left = (SLIDE_SIZE - width) / 2f;
        float top = (SLIDE_SIZE - height) / 2f;
        canvas.drawBitmap(src, null, new RectF(left, top, left + width, top + height), paint);

        bitmap = slide;
        return slide;
    }

    private static Rect centerCrop(int width, int height) {
        int side = Math.min(width, height);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * The picture through gpuImage's filter, or the picture itself when there is no filter.
     */
    public Bitmap getBitmapWithFilterApplied() {
        // Without a filter this is the same object as nativeBitmap, so recycling the result also
        // recycles nativeBitmap.
        if (gpuImage == null || nativeBitmap == null) return nativeBitmap;
        return gpuImage.getBitmapWithFilterApplied(nativeBitmap);
    }

    /**
     * The background made from bmp. Types: 0 = color, 1 = filter, 2 = blur; a null background is
     * treated like blur, with radius 25.
     */
    public Bitmap getBackgroundImage(Bitmap bmp, Context context, BackgroundImage backgroundImage) {
        if (backgroundImage == null || backgroundImage.myType == 2)
            return BackgroundImage.blurImage(context, bmp, 25);
        else if (backgroundImage.myType == 0)
            return backgroundImage.getBitmapByColor(bmp, backgroundImage.color);
        else
            return backgroundImage.getBitmapWithFilter(bmp, backgroundImage.filter, context);
    }

    @Override
    public void recycle() {
        // The isRecycled checks and the nulling below make a second recycle call do nothing.
        if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        if (nativeBitmap != null && !nativeBitmap.isRecycled()) nativeBitmap.recycle();
        bitmap = null;
        nativeBitmap = null;
    }
}
