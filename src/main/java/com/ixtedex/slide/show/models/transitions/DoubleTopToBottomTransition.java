/*
 * Moves both slides downward together, so the previous slide leaves at the bottom while the next
 * one enters from the top. draw paints one frame onto a Canvas for a progress value, where 0 shows
 * only the previous bitmap and 1 only the next, and then stamps the watermark. preview plays the
 * same motion on screen. It adds a temporary SquareImageView holding the previous bitmap above the
 * preview ImageView and animates the Y of both views with one AnimatorSet. The fields parent,
 * newImageView, imageView and animatorSet carry state from preview to its listener and to
 * stopPreview.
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

public class DoubleTopToBottomTransition extends Transition {


    /**
     * Fills the inherited identity fields with this transition's index and footer icon drawable.
     */
    public DoubleTopToBottomTransition(){
        indexOfTransition = 3;
        iconForFooter = R.drawable.transition_icon_down_move;
    }

    @Override
    public void draw(Canvas canvas, float progress) {

        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();

        // At progress 0 the previous frame sits at y=0, and at progress 1 it sits at height. On a
        // 1080 canvas, progress 0.5 puts it at y=540.
        canvas.drawBitmap(prevBitmap,  0,  progress * canvas.getHeight(), getPaint());
        // The next frame starts one canvas height above and reaches y=0 at progress 1. On a 1080
        // canvas, progress 0.25 puts it at y=-810.
        canvas.drawBitmap(nextBitmap, 0, (progress - 1) * canvas.getHeight(), getPaint());
        // The watermark is drawn last so that it sits above both bitmaps.
        UIApplication.drawWatermark(canvas);
    }

    /**
     * Shared by preview, its listener and stopPreview. parent is the container the temporary
     * overlay is added to and later removed from.
     */
    ViewGroup parent;
    SquareImageView newImageView;
    ImageView imageView;
    AnimatorSet animatorSet;

    @Override
    public void preview(ImageView ivPreview) {
        Log.i("TAGG", "Preview FadeInTransition");

        this.imageView = ivPreview;

        // With no target view there is nothing to animate, so preview returns before any overlay
        // or animator is created.
        if (imageView == null) {
            Log.i("TAGG", "Preview FadeInTransition");
            return;
        }

        parent = (ViewGroup) ivPreview.getParent();
        newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(ivPreview.getLayoutParams());
        // The preview view takes the next bitmap and the overlay takes the previous one, matching
        // draw, where the previous frame moves down and the next one follows it from above.
        ivPreview.setImageBitmap(getNextBitmap());
        newImageView.setImageBitmap(getPrevBitmap());

        newImageView.bringToFront();

        // addView appends the overlay as the last child, so it draws above the preview view.
        parent.addView(newImageView);

        // Heights are read once here, so the view must already be laid out. With a 600-pixel
        // preview, the overlay goes from 0 to 600 while the preview goes from -600 to 0, and both
        // move by the same amount.
        ObjectAnimator prevAnimator = ObjectAnimator.ofFloat(newImageView, View.Y, 0, ivPreview.getHeight());
        ObjectAnimator nextAnimator = ObjectAnimator.ofFloat(ivPreview, View.Y, -ivPreview.getHeight(), 0);
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(prevAnimator,nextAnimator);
        animatorSet.setDuration(duration);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                parent.removeView(newImageView);
                newImageView = null;
                DoubleTopToBottomTransition.super.preview(imageView);
                imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (imageView != null) {
                    imageView.setImageBitmap(getNextBitmap());
                    imageView.setY(0);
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
