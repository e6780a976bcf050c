/*
 * Shows the change from one slide to the next: draw() paints a cross-fade frame onto a canvas, and
 * preview() slides the previous slide down off an image view to reveal the next one. preview()
 * keeps the view, a temporary overlay, its parent and the animator in fields, so the listener and
 * stopPreview() can finish or undo the preview.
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

public class TopToBottomTransition extends Transition {


    ImageView imageView;

    SquareImageView newImageView;


    ObjectAnimator slideAnimator;

    ViewGroup parent;

    public TopToBottomTransition() {
        indexOfTransition = 2;
        iconForFooter = R.drawable.transition_icon_down;
    }

    @Override
    public void draw(Canvas canvas, float interpolationState) {

        Bitmap prevImage = getPrevBitmap();
        Bitmap nextImage = getNextBitmap();
        canvas.drawBitmap(prevImage, 0, 0, getPaint());
        // The next image's alpha grows with the state; for example, 0.25 gives (int) 63.75 = 63.
        getPaint().setAlpha((int) (255 * interpolationState));
        canvas.drawBitmap(nextImage, 0, 0, getPaint());
        getPaint().setAlpha(255);
        UIApplication.drawWatermark(canvas);

    }

    @Override
    public void preview(final ImageView imageView) {
        Log.i("TAGG", "Preview FadeInTransition");
        this.imageView = imageView;
        parent = (ViewGroup) (imageView.getParent());
        newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(imageView.getLayoutParams());

        // Here the roles are swapped: the base view already shows the next slide, and the overlay
        // on top carries the previous one, so moving the overlay away reveals it.
        imageView.setImageBitmap(getNextBitmap());

        newImageView.setImageBitmap(getPrevBitmap());

        newImageView.bringToFront();
        parent.addView(newImageView);
        // The overlay's y goes from 0 to the view's height, for example 0 to 600 px for a 600 px
        // view, which pushes it fully below. A view not yet laid out has height 0, and then the
        // overlay does not move.
        slideAnimator = ObjectAnimator.ofFloat(newImageView, View.Y, 0, imageView.getHeight());
        slideAnimator.setDuration(duration);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                parent.removeView(newImageView);
                newImageView = null;
                TopToBottomTransition.super.preview(TopToBottomTransition.this.imageView);
                TopToBottomTransition.this.imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // This is null when the preview already ended. Otherwise the next slide is shown
                // at once and the overlay is dropped.
                if (TopToBottomTransition.this.imageView != null) {
                    TopToBottomTransition.this.imageView.setImageBitmap(getNextBitmap());
                    parent.removeView(newImageView);
                    TopToBottomTransition.this.imageView = null;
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
        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
    }
}
