/*
 * Slides the next slide in from the right edge over the previous one. draw keeps the previous
 * bitmap at x=0 and paints the next one at (1 - progress) × width. On a 1080-wide canvas, progress
 * 0.25 puts its left edge at 810 and progress 1 puts it at 0. preview puts the next bitmap in the
 * preview ImageView and moves a SquareImageView overlay holding the previous bitmap left by one
 * view width, uncovering the next image. Fields keep the overlay, parent, target view and animator
 * for the listener and stopPreview.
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

public class RightToLeftTransition extends Transition {


    public RightToLeftTransition(){
        indexOfTransition = 7;
        iconForFooter = R.drawable.transition_icon_left;
    }

    @Override
    public void draw(Canvas canvas, float progress) {

        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();

        canvas.drawBitmap(prevBitmap,  0,  0, getPaint());
        canvas.drawBitmap(nextBitmap, (1 - progress) * canvas.getWidth(), 0, getPaint());
        UIApplication.drawWatermark(canvas);
    }

    ViewGroup parent;
    SquareImageView newImageView;
    ImageView imageView;
    ObjectAnimator slideAnimator;
    @Override
    public void preview(ImageView ivPreview) {
        Log.i("TAGG", "Preview FadeInTransition");

        this.imageView = ivPreview;

        // The preview view's parent must be a ViewGroup. The overlay copies the preview's layout
        // params so that it covers the same area.
        parent = (ViewGroup) ivPreview.getParent();
        newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(ivPreview.getLayoutParams());
        ivPreview.setImageBitmap(getNextBitmap());
        newImageView.setImageBitmap(getPrevBitmap());

        newImageView.bringToFront();

        parent.addView(newImageView);

         // X goes from 0 to minus the width, for example 0 to -600 for a 600-pixel view, carrying
         // the overlay fully past the left edge. Width is read once, so a view that has not been
         // laid out gives no movement.
         slideAnimator = ObjectAnimator.ofFloat(newImageView, View.X, 0, -ivPreview.getWidth());
        slideAnimator.setDuration(duration);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                parent.removeView(newImageView);
                newImageView = null;
                RightToLeftTransition.super.preview(imageView);
                imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (imageView != null) {
                    imageView.setImageBitmap(getNextBitmap());
                    parent.removeView(newImageView);
                    imageView = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        slideAnimator.start();
    }


    @Override
    public void stopPreview() {
        super.stopPreview();
        if (slideAnimator != null) slideAnimator.cancel();
    }
}
