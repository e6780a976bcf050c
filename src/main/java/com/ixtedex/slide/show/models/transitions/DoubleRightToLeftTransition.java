/*
 * Pushes both slides to the left: the previous one leaves at the left edge while the next arrives
 * from the right. draw paints that for a given progress. preview animates views: the target shows
 * the next slide and starts one width to the right, an overlay shows the previous slide, and an
 * AnimatorSet shifts both left by the target's width at once. When the run ends, the overlay is
 * removed and the target goes to the superclass preview. On cancel, the target gets the next slide
 * and is reset to x = 0.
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

public class DoubleRightToLeftTransition extends Transition {
    ImageView imageView;
    SquareImageView newImageView; AnimatorSet animatorSet;
    ViewGroup parent;

    /**
     * Sets the index and footer icon this transition exposes through its Transition base.
     */
    public DoubleRightToLeftTransition() {
        super();
        indexOfTransition = 8;
        iconForFooter = R.drawable.transition_icon_left_move;
    }


    @Override
    public void draw(Canvas canvas, float progress) {
        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();
        // At progress 1 the previous image sits one full width to the left, entirely off the
        // canvas.
        canvas.drawBitmap(prevBitmap, -progress * canvas.getWidth(), 0, getPaint());
        // The next image starts one width to the right; at progress = 0.25 on 400 px, prev is
        // drawn at -100 and next at 300.
        canvas.drawBitmap(nextBitmap, (1 - progress) * canvas.getWidth(), 0, getPaint());

        UIApplication.drawWatermark(canvas);
    }

    public void preview(ImageView imageView) {
        Log.i("TAGG", "Preview FadeInTransition");
        this.imageView = imageView;
        // With no target the preview exits before creating any view or animator.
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
        // prev runs from 0 to minus the width and next from plus the width to 0, keeping them edge
        // to edge; three quarters in, on a 400 px target, they sit at -300 and 100.
        ObjectAnimator prevAnimator = ObjectAnimator.ofFloat(newImageView, View.X, 0, -(imageView.getWidth()));
        ObjectAnimator nextAnimator = ObjectAnimator.ofFloat(imageView, View.X, (imageView.getWidth()), 0);
        animatorSet = new AnimatorSet();
        // A single shared duration makes both moves finish together, so no gap opens between the
        // images.
        animatorSet.playTogether(prevAnimator, nextAnimator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // nextAnimator has already returned the target to x = 0, so only the overlay needs
                // removing.
                parent.removeView(newImageView);
                newImageView = null;
                DoubleRightToLeftTransition.super.preview(DoubleRightToLeftTransition.this.imageView);
                DoubleRightToLeftTransition.this.imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (DoubleRightToLeftTransition.this.imageView != null) {
                    DoubleRightToLeftTransition.this.imageView.setImageBitmap(getNextBitmap());
                    // A cancel can stop the target partway from the right; resetting X to 0 puts
                    // it back in place.
                    DoubleRightToLeftTransition.this.imageView.setX(0);
                    parent.removeView(newImageView);
                    DoubleRightToLeftTransition.this.imageView = null;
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
        // Cancelling the set runs the cancel listener and then the end listener.
        if (animatorSet != null) { animatorSet.cancel(); }
    }
}
