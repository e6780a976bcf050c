package com.ixtedex.slide.show.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.ixtedex.slide.show.UIApplication;

/**
 * A change from one slide to the next. draw renders one frame at progress 0..1 for the video;
 * preview animates it in a view. This base cuts straight to the next slide.
 */
public class Transition extends SlideshowElement {

    public int indexOfTransition;
    public int iconForFooter;
    // Not every caller sets a duration on a new transition, so it starts with the slideshow's.
    public long duration = Slideshow.getInstance().getTransitionDuration();

    private Paint paint = new Paint();
    private Bitmap prevBitmap;
    private Bitmap nextBitmap;

    public Paint getPaint() {
        return paint;
    }

    public void draw(Canvas canvas, float progress) {
        // Progress is ignored, so every frame shows the next slide.
        canvas.drawBitmap(getNextBitmap(), 0, 0, getPaint());
        UIApplication.drawWatermark(canvas);
    }

    /**
     * The end of the preview: subclasses call it when their animation is over (with null after a
     * cancel). It leaves the view on the next slide and lets the Slideshow go on.
     */
    public void preview(ImageView imageView) {
        // The view is null when the preview ends through a cancel.
        if (imageView != null) imageView.setImageBitmap(getNextBitmap());
        Slideshow.getInstance().onTransitionPreviewEnded(this);
    }

    public void stopPreview() {
    }

    public Bitmap getPrevBitmap() {
        Bitmap bitmap = getSlideBitmap(false);
        // Only a bitmap that was found replaces the cached one, so a transition that has left the
        // list keeps its last slides.
        if (bitmap != null) prevBitmap = bitmap;
        return prevBitmap;
    }

    public Bitmap getNextBitmap() {
        Bitmap bitmap = getSlideBitmap(true);
        if (bitmap != null) nextBitmap = bitmap;
        return nextBitmap;
    }

    /**
     * The render hands over no bitmaps: a transition at n in mTransitions goes from
     * bitmapsToSave n to n + 1. Otherwise (the preview) the slides are the images on either side
     * of it in elements. A transition replaced in elements while its preview still runs keeps
     * the slides it last found.
     */
    private Bitmap getSlideBitmap(boolean next) {
        Slideshow slideshow = Slideshow.getInstance();
        int n = slideshow.mTransitions.indexOf(this);
        // Both n and n + 1 must exist in bitmapsToSave. Otherwise the slides come from elements.
        if (n >= 0 && slideshow.bitmapsToSave.size() > n + 1) {
            return slideshow.bitmapsToSave.get(next ? n + 1 : n);
        }
        int i = slideshow.elements.indexOf(this);
        if (i < 0) return null;
        int step = next ? 1 : -1;
        // The walk steps past neighbouring transitions and gives null when the list ends first.
        for (int j = i + step; j >= 0 && j < slideshow.elements.size(); j += step) {
            if (slideshow.elements.get(j) instanceof ImagePreview) {
                return ((ImagePreview) slideshow.elements.get(j)).bitmap;
            }
        }
        return null;
    }
}
