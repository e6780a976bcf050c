/*
 * Changes from the previous slide to the next using two different effects. draw cross-fades,
 * painting the next bitmap over the previous one with alpha 255 × progress, while preview shrinks
 * the previous image away over the next one. In preview the ImageView shows the next bitmap, and a
 * SquareImageView overlay with the previous bitmap scales from 1 to 0 on both axes through one
 * AnimatorSet. stopPreview can cancel that set, and the listener removes the overlay when the set
 * ends or is cancelled.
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

public class ScaleOffTransition extends Transition {


    /**
     * Sets the inherited index and footer icon that identify this transition.
     */
    public ScaleOffTransition(){
        indexOfTransition = 18;
        iconForFooter = R.drawable.transition_icon_zoom_in;
    }

    @Override
    public void draw(Canvas canvas, float progress) {

        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();

        canvas.drawBitmap(prevBitmap, 0, 0, getPaint());
        // The cast truncates, so progress 0.1 gives alpha 25 and progress 1 gives 255.
        getPaint().setAlpha((int) (255 * progress));
        canvas.drawBitmap(nextBitmap, 0, 0,getPaint());
        // The shared paint is set back to opaque afterwards, so the next frame draws the previous
        // image in full again.
        getPaint().setAlpha(255);
        UIApplication.drawWatermark(canvas);
    }

    ViewGroup parent;
    SquareImageView newImageView;
    ImageView imageView;
    AnimatorSet animatorSet;
    @Override
    public void preview(ImageView ivPreview) {
        Log.i("TAGG", "Preview FadeInTransition");

        this.imageView = ivPreview;

        parent = (ViewGroup) ivPreview.getParent();
        newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(ivPreview.getLayoutParams());
        // The view underneath holds the final image, so it is what remains once the overlay has
        // shrunk to nothing.
        ivPreview.setImageBitmap(getNextBitmap());
        newImageView.setImageBitmap(getPrevBitmap());

        newImageView.bringToFront();

        parent.addView(newImageView);

        // Scaling happens about the view's pivot, which defaults to its centre, so the previous
        // image shrinks toward the middle.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(newImageView, View.SCALE_X, 1f,0f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(newImageView, View.SCALE_Y, 1f, 0f);

        animatorSet = new AnimatorSet();
        // Both axes run together with one duration, so the image keeps its proportions while it
        // shrinks.
        animatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                parent.removeView(newImageView);
                newImageView = null;
                ScaleOffTransition.super.preview(imageView);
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
        animatorSet.start();
    }


    @Override
    public void stopPreview() {
        super.stopPreview();
        if (animatorSet != null) animatorSet.cancel();
    }
}
