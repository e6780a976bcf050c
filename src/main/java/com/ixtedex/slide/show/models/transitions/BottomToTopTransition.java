/*
 * Moves the next slide up into place. It does this in two ways: draw paints one frame for a given
 * progress, with the next image rising over the previous one, and preview animates real views. The
 * preview does it the other way around. It puts the next slide in the target view and the previous
 * slide in an overlay above it, then slides the overlay up by the target's height to uncover the
 * next slide. The fields keep the target, parent, overlay and animator so that the listeners and
 * stopPreview can use them.
 */
package com.ixtedex.slide.show.models.transitions;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.customComponents.SquareImageView;
import com.ixtedex.slide.show.models.Transition;

public class BottomToTopTransition extends Transition {
    ImageView imageView;
    SquareImageView newImageView; ObjectAnimator slideAnimator;
    ViewGroup parent;
    /**
     * Sets the index and footer icon that this transition reports through its Transition base.
     */
    public BottomToTopTransition() {
        super();
        indexOfTransition = 16;
        iconForFooter = R.drawable.transition_icon_up;
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();
        canvas.drawBitmap(prevBitmap, 0, 0, getPaint());
        // Next image starts one canvas height below (progress = 0) and reaches the top at
        // progress = 1; at progress = 0.25 on a 400 px canvas it sits at y = 300.
        canvas.drawBitmap(nextBitmap, 0, (1 - progress) * canvas.getHeight(), getPaint());

        UIApplication.drawWatermark(canvas);
    }

    public void preview(ImageView imageView) {
        Log.i("TAGG", "Preview FadeInTransition");
        this.imageView = imageView;
        parent = (ViewGroup) imageView.getParent();

        newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(imageView.getLayoutParams());

        imageView.setImageBitmap(getNextBitmap());
        newImageView.setImageBitmap(getPrevBitmap());

        newImageView.bringToFront();
        parent.addView(newImageView);
        // View.Y runs from 0 to minus the target's height, so the overlay ends fully above where
        // it began. If the target has not been laid out, getHeight is 0 and the overlay does not
        // move.
        slideAnimator = ObjectAnimator.ofFloat(newImageView, View.Y, 0, -(imageView.getHeight()));
        slideAnimator.setDuration(duration);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing the overlay leaves the target showing the next slide before it is
                // handed to the superclass preview. Nulling imageView turns the cancel handler
                // into a no-op afterwards.
                parent.removeView(newImageView);
                newImageView = null;
                BottomToTopTransition.super.preview(BottomToTopTransition.this.imageView);
                BottomToTopTransition.this.imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // On cancel the target is set to the next slide and the overlay is removed. The
                // null check skips this once a run has already been cleaned up.
                if (BottomToTopTransition.this.imageView != null) {
                    BottomToTopTransition.this.imageView.setImageBitmap(getNextBitmap());
                    parent.removeView(newImageView);
                    BottomToTopTransition.this.imageView = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        slideAnimator.start();
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
        // cancel fires onAnimationCancel first and then onAnimationEnd, so both cleanup paths run
        // in that order.
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
    }

}
