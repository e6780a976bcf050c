/*
 * Slides the next slide in from the left edge over the still previous slide. In draw the previous
 * bitmap stays at x=0 and the next one is drawn at (progress - 1) × width. On a 1080-wide canvas,
 * progress 0.25 places it at x=-810 and progress 1 places it at 0. preview runs the same change
 * the other way round: the preview ImageView takes the next bitmap, and a SquareImageView overlay
 * holding the previous bitmap slides right off it. The overlay, parent, target view and animator
 * live in fields so the listener and stopPreview can clean up.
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

public class LeftToRightTransition extends Transition {


    public LeftToRightTransition(){
        indexOfTransition = 9;
        iconForFooter = R.drawable.transition_icon_right;
    }

    @Override
    public void draw(Canvas canvas, float progress) {

        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();

        canvas.drawBitmap(prevBitmap,  0,  0, getPaint());
        // The next bitmap is painted after the previous one, so wherever the two overlap the next
        // image covers the previous one.
        canvas.drawBitmap(nextBitmap, ((-1) + progress) * canvas.getWidth(), 0, getPaint());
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

        // A null target leaves nothing to animate, so preview returns before creating the overlay.
        if (imageView == null) {
            Log.i("TAGG", "Preview FadeInTransition");
            return;
        }

        parent = (ViewGroup) ivPreview.getParent();
        newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(ivPreview.getLayoutParams());
        // The view underneath already shows the final image, so moving the overlay away uncovers
        // it.
        ivPreview.setImageBitmap(getNextBitmap());
        newImageView.setImageBitmap(getPrevBitmap());

        newImageView.bringToFront();

        parent.addView(newImageView);

         // Animates View.X from 0 to the view width.
         slideAnimator = ObjectAnimator.ofFloat(newImageView, View.X, 0, ivPreview.getWidth());
        // The inherited duration applies. Width is read once above, so a view that has not been
        // laid out gives an overlay that does not move.
        slideAnimator.setDuration(duration);
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                parent.removeView(newImageView);
                newImageView = null;
                LeftToRightTransition.super.preview(imageView);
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
