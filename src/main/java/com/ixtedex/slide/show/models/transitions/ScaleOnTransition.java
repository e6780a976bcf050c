/*
 * Shows the change from one slide bitmap to the next in two ways: draw() paints one frame of a
 * cross-fade onto a canvas, and preview() plays a live zoom-in on an image view. The preview adds
 * a temporary square overlay next to the given view, grows it from nothing to full size, and then
 * removes it. The fields imageView, newImageView, parent and animatorSet carry that state between
 * preview(), the listener callbacks and stopPreview().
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

public class ScaleOnTransition extends Transition {

    ImageView imageView;

    SquareImageView newImageView;

    AnimatorSet animatorSet;

    ViewGroup parent;

    public ScaleOnTransition() {
        indexOfTransition = 19;
        iconForFooter = R.drawable.transition_icon_zoom_out;
    }

    @Override
    public void draw(Canvas canvas, float interpolationState) {

        Bitmap prevImage = getPrevBitmap();
        Bitmap nextImage = getNextBitmap();
        canvas.drawBitmap(prevImage, 0, 0, getPaint());
        // Alpha follows the interpolation state: at 0.5 it is (int) 127.5 = 127, so the next image
        // is about half visible over the previous one.
        getPaint().setAlpha((int) (255 * interpolationState));
        canvas.drawBitmap(nextImage, 0, 0, getPaint());
        // The shared paint is set back to opaque afterwards, so the next frame draws the previous
        // image in full again.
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
        // The original view keeps the previous slide underneath, while the overlay, which takes
        // the same layout params, carries the next slide.
        imageView.setImageBitmap(getPrevBitmap());
        newImageView.setImageBitmap(getNextBitmap());

        newImageView.bringToFront();
        // addView appends the overlay as the parent's last child, so it is drawn above imageView.
        parent.addView(newImageView);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(newImageView, View.SCALE_X, 0, 1);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(newImageView, View.SCALE_Y, 0, 1);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                scaleX, scaleY);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                parent.removeView(newImageView);
                newImageView = null;
                // Once the zoom is done, the overlay is gone and the base class preview runs on
                // the stored view. The field is cleared only after that call, which reads it.
                ScaleOnTransition.super.preview(ScaleOnTransition.this.imageView);
                ScaleOnTransition.this.imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // Cancelling leaves the view on the next slide with the overlay removed. The null
                // check skips this when the preview already finished and cleared the view.
                if (ScaleOnTransition.this.imageView != null) {
                    ScaleOnTransition.this.imageView.setImageBitmap(getNextBitmap());
                    parent.removeView(newImageView);
                    ScaleOnTransition.this.imageView = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorSet.start();
    }

    @Override
    public void stopPreview() {
        super.stopPreview();
        if (animatorSet != null) {
            // Cancelling here triggers onAnimationCancel above.
            animatorSet.cancel();
        }
    }
}
