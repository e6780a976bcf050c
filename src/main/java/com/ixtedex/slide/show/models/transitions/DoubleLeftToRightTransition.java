/*
 * Pushes both slides to the right: the previous one exits at the right edge while the next follows
 * from the left. draw paints that for a given progress. preview does it with views: the target
 * holds the next slide and starts one width to the left, an overlay holds the previous slide, and
 * an AnimatorSet shifts both right by the target's width together. End and cancel both remove the
 * overlay and clear the stored target. The cancel path also sets the next slide and returns the
 * target to x = 0.
 */
package com.ixtedex.slide.show.models.transitions;

import android.animation.Animator;
import android.animation.AnimatorSet;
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

public class DoubleLeftToRightTransition extends Transition {
    ImageView imageView;
    SquareImageView newImageView; AnimatorSet animatorSet;
    ViewGroup parent;
    /**
     * Fixes the index and footer icon this transition reports to its Transition base.
     */
    public DoubleLeftToRightTransition() {
        super();
        indexOfTransition = 10;
        iconForFooter = R.drawable.transition_icon_right_move;
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();
        // The previous image moves right by progress times the width; at progress 1 it starts
        // exactly at the right edge and is fully out of view.
        canvas.drawBitmap(prevBitmap, progress * canvas.getWidth() , 0, getPaint());
        // The next image trails the previous by one canvas width; at progress = 0.25 on 400 px,
        // prev is at x = 100 and next at x = -300.
        canvas.drawBitmap(nextBitmap, (progress-1) * canvas.getWidth(), 0, getPaint());

        UIApplication.drawWatermark(canvas);
    }

    public void preview(ImageView imageView) {
        Log.i("TAGG", "Preview FadeInTransition");
        this.imageView = imageView;
        // A null target stops here, before any overlay or animator exists.
        if (imageView == null) {
            Log.i("TAGG", "Preview FadeInTransition");
            return;
        }
        parent = (ViewGroup) imageView.getParent();

        newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(imageView.getLayoutParams());

        imageView.setImageBitmap(getNextBitmap());
        newImageView.setImageBitmap(getPrevBitmap());

        newImageView.bringToFront();
        parent.addView(newImageView);
        // prev goes from 0 to plus the width and next from minus the width to 0, so their left
        // edges are always one width apart; halfway on a 400 px target they are at 200 and -200.
        ObjectAnimator prevAnimator = ObjectAnimator.ofFloat(newImageView, View.X, 0, imageView.getWidth());
        ObjectAnimator nextAnimator = ObjectAnimator.ofFloat(imageView, View.X, -imageView.getWidth(), 0);
        animatorSet = new AnimatorSet();
        // One duration shared by both animators keeps them in lock step, so the two images never
        // overlap or part.
        animatorSet.playTogether(prevAnimator, nextAnimator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At the end the target is already back at x = 0, so removing the overlay is
                // enough before the superclass preview.
                parent.removeView(newImageView);
                newImageView = null;
                DoubleLeftToRightTransition.super.preview(DoubleLeftToRightTransition.this.imageView);
                DoubleLeftToRightTransition.this.imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (DoubleLeftToRightTransition.this.imageView != null) {
                    DoubleLeftToRightTransition.this.imageView.setImageBitmap(getNextBitmap());
                    // The target was moved by nextAnimator, so a cancel resets it to x = 0 rather
                    // than leaving it shifted left.
                    DoubleLeftToRightTransition.this.imageView.setX(0);
                    parent.removeView(newImageView);
                    DoubleLeftToRightTransition.this.imageView = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSet.start();
    }
    @Override
    public void stopPreview() {
        super.stopPreview();
        // cancel calls onAnimationCancel and then onAnimationEnd on the listener.
        if (animatorSet != null) { animatorSet.cancel(); }
    }
}
