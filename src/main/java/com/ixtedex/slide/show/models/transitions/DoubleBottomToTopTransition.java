/*
 * Moves both slides upward together: the previous one leaves through the top while the next comes
 * in from below. draw paints that motion for a given progress. preview animates views: the target
 * shows the next slide and starts one height below its place, an overlay shows the previous slide,
 * and an AnimatorSet moves both up by the target's height at once. When the run finishes, the
 * overlay is removed and the target goes to the superclass preview. On cancel, the target also
 * gets the next slide and is put back at y = 0.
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

public class DoubleBottomToTopTransition extends Transition {
    ImageView imageView;
    SquareImageView newImageView; AnimatorSet animatorSet;
    ViewGroup parent;
    /**
     * Fixes the index and footer icon this transition reports through its Transition base.
     */
    public DoubleBottomToTopTransition() {
        super();
        indexOfTransition = 17;
        iconForFooter = R.drawable.transition_icon_up_move;
    }


    @Override
    public void draw(Canvas canvas, float progress) {
        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();
        // Both offsets differ by exactly one canvas height, so the images stay edge to edge and move
        // up together; at progress = 0.5 on 400 px, prev is drawn at y = -200 and next at y = 200.
        canvas.drawBitmap(prevBitmap, 0, -progress * canvas.getHeight() , getPaint());
        canvas.drawBitmap(nextBitmap, 0, (1 - progress) * canvas.getHeight(), getPaint());

        UIApplication.drawWatermark(canvas);
    }

    public void preview(ImageView imageView) {
        Log.i("TAGG", "Preview FadeInTransition");
        this.imageView = imageView;
        // A null target returns before any overlay or animator is created.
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
        // prev moves from 0 to minus the height while next moves from plus the height to 0, so the
        // two views stay one height apart; on a 400 px target at the halfway point they sit at
        // -200 and 200.
        ObjectAnimator prevAnimator = ObjectAnimator.ofFloat(newImageView, View.Y, 0, -(imageView.getHeight()));
        ObjectAnimator nextAnimator = ObjectAnimator.ofFloat(imageView, View.Y, (imageView.getHeight()), 0);
        animatorSet = new AnimatorSet();
        // Both moves share one duration and start together, so no gap opens between the images.
        animatorSet.playTogether(prevAnimator, nextAnimator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The target already ends at y = 0 here, so only the overlay needs removing before
                // the superclass preview runs.
                parent.removeView(newImageView);
                newImageView = null;
                DoubleBottomToTopTransition.super.preview(DoubleBottomToTopTransition.this.imageView);
                DoubleBottomToTopTransition.this.imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (DoubleBottomToTopTransition.this.imageView != null) {
                    DoubleBottomToTopTransition.this.imageView.setImageBitmap(getNextBitmap());
                    // nextAnimator moved the target itself, so a cancel midway would leave it
                    // partly off-screen without this reset to y = 0.
                    DoubleBottomToTopTransition.this.imageView.setY(0);
                    parent.removeView(newImageView);
                    DoubleBottomToTopTransition.this.imageView = null;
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
        // Cancelling the set goes through the cancel listener first and then the end listener.
        if (animatorSet != null) { animatorSet.cancel(); }
    }
}
