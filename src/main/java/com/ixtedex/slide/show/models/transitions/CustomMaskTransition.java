/*
 * Runs a cell-mask preview by drawing animated frames into a square overlay that sits over the
 * given image view. A 0-to-1 value animator calls draw on every tick, rendering into a new bitmap
 * that the overlay then shows. The fields hold the target, parent, overlay and animator for the
 * listeners and stopPreview, and a null overlay tells a late tick to cancel. When the run ends,
 * the overlay is removed and the superclass preview runs on the target; a cancel sets the target
 * to the next slide instead. drawClosingCells renders one frame of a grid of cells that fill in
 * with the next slide.
 */
package com.ixtedex.slide.show.models.transitions;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.customComponents.SquareImageView;
import com.ixtedex.slide.show.models.Transition;

public class CustomMaskTransition extends Transition {
    ImageView imageView;
    SquareImageView newImageView; ObjectAnimator alphaAnimator;
    ViewGroup parent;
    Canvas canvas; Bitmap bitmap;
    ValueAnimator valueAnimator; int imageWidth;
    public void preview(ImageView imageView) {
        Log.i("TAGG", "Preview FadeInTransition");
        this.imageView = imageView;
        parent = (ViewGroup) imageView.getParent();

        newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(imageView.getLayoutParams());

        // The target shows the previous slide beneath the overlay for the whole run.
        imageView.setImageBitmap(getPrevBitmap());

        newImageView.bringToFront();
        parent.addView(newImageView);
        // Both sides of each frame bitmap take the next slide's width, so frames are always
        // square.
        imageWidth=getNextBitmap().getWidth();
        valueAnimator = ValueAnimator.ofFloat(0, 1);

        // Math.abs keeps setDuration from throwing when duration is negative.
        valueAnimator.setDuration(Math.abs(duration));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Once the end listener has nulled the overlay, any remaining tick cancels instead
                // of drawing into a null view.
                if (newImageView == null) { animation.cancel(); return; }
                float progress = (float) animation.getAnimatedValue();
                // A new bitmap per tick starts transparent, so cells drawn in earlier frames never
                // carry over.
                bitmap = Bitmap.createBitmap(imageWidth,imageWidth,Bitmap.Config.ARGB_4444);
                canvas = new Canvas(bitmap);
                CustomMaskTransition.this.draw(canvas,progress);
                newImageView.setImageBitmap(bitmap);
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) { }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This also runs after a cancel, which still reports an end; the target reference
                // is cleared afterwards so a later cancel does nothing.
                parent.removeView(newImageView);
                newImageView = null;
                CustomMaskTransition.super.preview(CustomMaskTransition.this.imageView);
                CustomMaskTransition.this.imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // If the target is still set, it is left on the next slide and the overlay is
                // dropped.
                if (CustomMaskTransition.this.imageView != null) {
                    CustomMaskTransition.this.imageView.setImageBitmap(getNextBitmap());
                    parent.removeView(newImageView);
                    CustomMaskTransition.this.imageView = null;
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }
    @Override
    public void stopPreview() {
        super.stopPreview();
        // Cancelling the value animator goes through the cancel listener and then the end
        // listener.
        if (valueAnimator!= null) {
            valueAnimator.cancel();
        }  if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
    }

    /**
     * Draws the previous slide, then a checkerboard of cells x cells of the next slide closing over
     * it, each cell growing from its top edge down (vertical) or from its left edge to the right.
     * The cells of one checker colour close over the first 60% of the time, the others over the
     * last 60%.
     */
    void drawClosingCells(Canvas canvas, float progress, int cells, boolean vertical) {
        Bitmap nextBitmap = getNextBitmap();
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        Rect frame = new Rect(0, 0, w, h);

        canvas.drawBitmap(getPrevBitmap(), 0, 0, getPaint());

        // A cells value of 0 or less skips both loops, so only the previous slide and the
        // watermark are drawn.
        for (int row = 0; row < cells; row++) {
            for (int col = 0; col < cells; col++) {
                // Cells where row + col is even start at progress 0 and the others at 0.4. Each
                // takes 0.6 of the timeline, so even cells are closed by 0.6 and odd ones by 1.
                float start = (row + col) % 2 == 0 ? 0f : 0.4f;
                // At progress 0.7 an odd cell has closed = (0.7 - 0.4) / 0.6 = 0.5 and an even one
                // clamps to 1; before 0.4, odd cells clamp to 0.
                float closed = Math.max(0f, Math.min(1f, (progress - start) / 0.6f));
                // Each edge comes from integer division of the full product, so cells tile the
                // canvas with no gaps: with w = 400 and cells = 3, columns span 0-133, 133-266 and
                // 266-400.
                int left = col * w / cells;
                int top = row * h / cells;
                int right = (col + 1) * w / cells;
                int bottom = (row + 1) * h / cells;
                Rect cell = vertical
                        ? new Rect(left, top, right, top + Math.round((bottom - top) * closed))
                        : new Rect(left, top, left + Math.round((right - left) * closed), bottom);
                // Cells with no area yet are skipped, which avoids a save, clip and full-bitmap
                // draw that would show nothing.
                if (cell.isEmpty()) continue;
                // save and restore undo the clip, so the next cell is not confined to this one.
                canvas.save();
                canvas.clipRect(cell);
                // The next bitmap is scaled to the whole frame and then clipped, so each cell
                // shows its own part of the next slide rather than a shrunken copy.
                canvas.drawBitmap(nextBitmap, null, frame, getPaint());
                canvas.restore();
            }
        }
        UIApplication.drawWatermark(canvas);
    }
}
