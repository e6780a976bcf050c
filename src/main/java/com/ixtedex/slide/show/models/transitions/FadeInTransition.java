/*
 * Cross-fades from the previous slide to the next one. draw paints the previous bitmap at full
 * opacity and then the next bitmap over it, with an alpha that grows with progress. preview does
 * the same on screen: the preview ImageView keeps the previous bitmap, and a SquareImageView
 * overlay holding the next bitmap is stacked above it while its alpha is animated from 0 to 1. The
 * animator is kept in a field so stopPreview can cancel it, and the listener uses parent,
 * newImageView and imageView to clean up.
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

public class FadeInTransition extends Transition {
    /**
     * Sets the inherited index and footer icon that identify this transition.
     */
    public FadeInTransition(){
        indexOfTransition = 4;
        iconForFooter = R.drawable.transition_icon_fade;
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();

        canvas.drawBitmap(prevBitmap, 0, 0, getPaint());
        // Paint alpha is an int from 0 to 255, so progress 0.5 gives (int) 127.5 = 127, about half
        // opacity, and progress 1 gives 255.
        getPaint().setAlpha((int)(255 * progress));
        canvas.drawBitmap(nextBitmap, 0, 0, getPaint());
        // The shared paint's alpha is set back to opaque after the draw, so the next frame draws the
        // previous image in full again.
        getPaint().setAlpha(255);
        UIApplication.drawWatermark(canvas);
    }

    ViewGroup parent;
    SquareImageView newImageView;
    ImageView imageView;
    ObjectAnimator alphaAnimator;
    @Override
    public void preview(ImageView ivPreview) {
        Log.i("TAGG", "Preview FadeInTransition");

        this.imageView = ivPreview;

        parent = (ViewGroup) ivPreview.getParent();
        newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(ivPreview.getLayoutParams());
        // The roles are the reverse of the sliding transitions: the preview view keeps the
        // previous bitmap, and the overlay that fades in holds the next one.
        ivPreview.setImageBitmap(getPrevBitmap());
        newImageView.setImageBitmap(getNextBitmap());

        newImageView.bringToFront();

        parent.addView(newImageView);

         // As the overlay goes from transparent to opaque, it gradually hides the previous image
         // beneath it.
         alphaAnimator = ObjectAnimator.ofFloat(newImageView, View.ALPHA, 0, 1f);
        alphaAnimator.setDuration(duration);
        alphaAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                parent.removeView(newImageView);
                newImageView = null;
                FadeInTransition.super.preview(imageView);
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
        alphaAnimator.start();
    }


    @Override
    public void stopPreview() {
        super.stopPreview();
        if (alphaAnimator != null) alphaAnimator.cancel();
    }
}
