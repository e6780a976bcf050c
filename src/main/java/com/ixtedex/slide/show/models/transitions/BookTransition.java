/*
 * Plays a page-turn style preview by laying a square overlay over the given image view and, on
 * every tick of a 0-to-1 value animator, rendering a new frame through draw into a fresh bitmap
 * that the overlay then shows. The fields keep the target view, its parent, the overlay and the
 * animator so that the listeners and stopPreview can reach them; a null overlay tells a late tick
 * that the run is over. On end the overlay is removed and the superclass preview runs on the
 * target, while on cancel the target is set to the next slide. drawOpeningPage renders one frame
 * of a page opening about an edge picked by a Gravity constant.
 */
package com.ixtedex.slide.show.models.transitions;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.customComponents.SquareImageView;
import com.ixtedex.slide.show.models.Transition;

public class BookTransition extends Transition {
    ImageView imageView;
    SquareImageView newImageView; ObjectAnimator alphaAnimator;
    ViewGroup parent;
    Canvas canvas; Bitmap bitmap;
    ValueAnimator valueAnimator; int imageWidth;
    public void preview(ImageView imageView) {
        Log.i("TAGG", "Preview FadeInTransition");
        this.imageView = imageView;
        parent = (ViewGroup) imageView.getParent();

        newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(imageView.getLayoutParams());

        // The target holds the previous slide underneath while the overlay carries the animated
        // frames.
        imageView.setImageBitmap(getPrevBitmap());

        newImageView.bringToFront();
        // addView appends the overlay as the parent's last child, so it is drawn above the target.
        parent.addView(newImageView);
        // Frames are square and sized by the next bitmap's width; a 720 px wide next slide gives
        // 720 x 720 frames.
        imageWidth=getNextBitmap().getWidth();
        valueAnimator = ValueAnimator.ofFloat(0, 1);

        // setDuration throws on a negative value, so Math.abs keeps the call valid whatever sign
        // duration holds.
        valueAnimator.setDuration(Math.abs(duration));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Once onAnimationEnd has cleared the overlay, a late tick cancels the animator
                // instead of drawing into a null view.
                if (newImageView == null) { animation.cancel(); return; }
                float progress = (float) animation.getAnimatedValue();
                // Each tick gets a new transparent bitmap and canvas, so no pixels from the
                // previous frame survive into this one.
                bitmap = Bitmap.createBitmap(imageWidth,imageWidth,Bitmap.Config.ARGB_4444);
                canvas = new Canvas(bitmap);
                BookTransition.this.draw(canvas,progress);
                newImageView.setImageBitmap(bitmap);
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls this after onAnimationCancel, because a cancelled animator
                // still reports its end; imageView is nulled last so a following cancel callback
                // skips its cleanup.
                parent.removeView(newImageView);
                newImageView = null;
                BookTransition.super.preview(BookTransition.this.imageView);
                BookTransition.this.imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // The null check keeps a repeat cancel, or a cancel after the end has run, from
                // touching the views again.
                if (BookTransition.this.imageView != null) {
                    BookTransition.this.imageView.setImageBitmap(getNextBitmap());
                    parent.removeView(newImageView);
                    BookTransition.this.imageView = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }
    @Override
    public void stopPreview() {
        super.stopPreview();
        // Cancelling routes through onAnimationCancel, which leaves the target on the next slide.
        if (valueAnimator!= null) {
            valueAnimator.cancel();
        }  if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
    }

    /**
     * Draws the previous slide, then the next one as a page hinged on one edge (Gravity.LEFT,
     * RIGHT, TOP or BOTTOM) that opens from edge-on (90 degrees) at progress 0 to flat at progress
     * 1. Its projected depth shrinks with the cosine, and its free edge, nearer the viewer, is
     * stretched by up to a tenth of the frame on each side.
     */
    void drawOpeningPage(Canvas canvas, float progress, int hinge) {
        Bitmap nextBitmap = getNextBitmap();
        float w = canvas.getWidth();
        float h = canvas.getHeight();

        canvas.drawBitmap(getPrevBitmap(), 0, 0, getPaint());

        // angle falls from 90 degrees at progress 0 to 0 at progress 1. At progress 0.5 on a 400 x
        // 400 canvas hinged left, d = 400 * cos 45° ≈ 283 and lift = 400 * 0.1 * sin 45° ≈ 28.
        double angle = (1 - progress) * Math.PI / 2;
        boolean sideways = hinge == Gravity.LEFT || hinge == Gravity.RIGHT;
        float d = (float) ((sideways ? w : h) * Math.cos(angle));
        float lift = (float) ((sideways ? h : w) * 0.1 * Math.sin(angle));
        // With under one pixel of depth the page is edge-on, so only the previous slide shows, and
        // no mapping onto a collapsed quad is attempted.
        if (d >= 1) {
            // Corners run top-left, top-right, bottom-right, bottom-left to match the source
            // rectangle; the hinge edge keeps the frame corners and the free edge is pushed
            // outward by lift.
            float[] corners;
            if (hinge == Gravity.LEFT) {
                corners = new float[]{0, 0, d, -lift, d, h + lift, 0, h};
            } else if (hinge == Gravity.RIGHT) {
                corners = new float[]{w - d, -lift, w, 0, w, h, w - d, h + lift};
            } else if (hinge == Gravity.TOP) {
                corners = new float[]{0, 0, w, 0, w + lift, d, -lift, d};
            } else {
                corners = new float[]{-lift, h - d, w + lift, h - d, w, h, 0, h};
            }
            float bw = nextBitmap.getWidth();
            float bh = nextBitmap.getHeight();
            Matrix matrix = new Matrix();
            // Four point pairs give a perspective matrix that maps the whole next bitmap onto the
            // quad, whatever its own size.
            matrix.setPolyToPoly(new float[]{0, 0, bw, 0, bw, bh, 0, bh}, 0, corners, 0, 4);
            canvas.drawBitmap(nextBitmap, matrix, getPaint());
        }
        // Drawn last so whatever the watermark adds sits above both slides.
        UIApplication.drawWatermark(canvas);
    }
}
