/*
 * Reveals the next slide through a mask bitmap that grows from the centre. draw and preview both
 * build a square layer, paint the mask into a centred square whose side grows over time, then
 * paint the next bitmap with an SRC_IN paint, so the next image appears only where the mask left
 * pixels. draw lays that layer over the previous bitmap for export. preview rebuilds it on each
 * animator update and sets it on a SquareImageView overlay. mask must be loaded by setMask or
 * preview, and scaleIndex set, before draw is used. With scaleIndex at its default 0, the square
 * has side 0 and nothing of the next image shows.
 */
package com.ixtedex.slide.show.models.transitions;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixtedex.slide.show.UIApplication;
import com.ixtedex.slide.show.customComponents.SquareImageView;
import com.ixtedex.slide.show.models.Transition;

public class MaskTransition extends Transition {


    /**
     * Drawable resource id that setMask and preview decode into mask.
     */
    public int maskResource;
    /**
     * Plain paint used for the mask and for compositing layers. Unlike the inherited paint, it has
     * no transfer mode.
     */
    Paint p = new Paint();
    Bitmap mask;

    /**
     * Final side of the mask square as a fraction of the layer width. With scaleIndex 1.5 on a
     * 1024 layer, the side at the end is 1536, larger than the layer.
     */
    float scaleIndex;

    private PorterDuffXfermode mPorterDuffXferMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    {
        getPaint().setAntiAlias(false);
        getPaint().setFilterBitmap(true);
        getPaint().setDither(false);
        getPaint().setXfermode(mPorterDuffXferMode);
    }

    Bitmap frameBitmap;

    int imageWidth;


    @Override
    public void draw(Canvas canvas, float progress) {
        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();

        // draw uses a fixed 1024-pixel layer, whereas preview sizes its layer from the next
        // bitmap's width.
        imageWidth = 1024;


        canvas.drawBitmap(prevBitmap, 0, 0, p);

        // A new ARGB_8888 layer starts fully transparent, which SRC_IN relies on so that nothing
        // outside the mask survives.
        frameBitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(frameBitmap);

        // With scaleIndex 1 and progress 0.5, s = 512 and shiftRange = 256, so the mask fills 256
        // to 768 on both axes, centred in the layer. When s exceeds 1024, shiftRange goes negative
        // and the mask spills past each edge equally.
        int s = (int) (imageWidth * scaleIndex * progress);
        int shiftRange = (imageWidth - s) / 2;

        // first draw the mask
        c.drawBitmap(mask, null, new Rect(shiftRange, shiftRange, s + shiftRange, s + shiftRange), p);

        // then draw the bitmap.
        c.drawBitmap(nextBitmap, 0, 0, getPaint());

        // Transparent areas outside the mask leave the previous bitmap visible underneath.
        canvas.drawBitmap(frameBitmap, 0, 0, p);

        Log.i("", "");
        UIApplication.drawWatermark(canvas);
    }

    /**
     * Decodes only while mask is null, so later calls keep the existing bitmap even if
     * maskResource has changed.
     */
    public void setMask(Context context) {
        if (mask == null) mask = BitmapFactory.decodeResource(context.getResources(), maskResource);
    }

    ImageView imageView;
    @Override
    public void preview(ImageView ivPreview) {
        // preview decodes the mask again each time and quietly returns if the resource cannot be
        // decoded into a bitmap.
        mask = BitmapFactory.decodeResource(ivPreview.getResources(), maskResource);

        if (mask == null) return;

        // A separate paint with the same SRC_IN mode composites the preview layers.
        Paint mPaint = createPaint(false);
        mPaint.setXfermode(mPorterDuffXferMode);
        Log.i("TAGG", "Preview FadeInTransition");

        this.imageView = ivPreview;

        parent = (ViewGroup) ivPreview.getParent();
        newImageView = new SquareImageView(parent.getContext());
        newImageView.setLayoutParams(ivPreview.getLayoutParams());
        ivPreview.setImageBitmap(getPrevBitmap());


        newImageView.bringToFront();

        parent.addView(newImageView);

        // The animated value is the side of the mask square, running from 0 to the next bitmap's
        // width times scaleIndex.
        imageWidth = getNextBitmap().getWidth();
        valueAnimator = ValueAnimator.ofInt(0, (int) (imageWidth * scaleIndex));
        // Math.abs keeps a negative duration away from setDuration, which rejects negative values.
        valueAnimator.setDuration(Math.abs(duration));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int s = (int) valueAnimator.getAnimatedValue();
                // Once the overlay has been cleared, a further update cancels the animator instead
                // of drawing.
                if (newImageView == null) {
                    valueAnimator.cancel();
                    return;
                }

                // Each update allocates a new ARGB_4444 layer, which has a lower colour depth than
                // the ARGB_8888 layer in draw.
                bitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_4444);
                canvas = new Canvas(bitmap);
                int shiftRange = (imageWidth - s) / 2;

                // first draw the mask
                canvas.drawBitmap(mask, null, new Rect(shiftRange, shiftRange, s + shiftRange, s + shiftRange), p);

                // then draw the bitmap.
                canvas.drawBitmap(getNextBitmap(), 0, 0, mPaint);

                newImageView.setImageBitmap(bitmap);

            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // On completion the overlay is removed, the base class preview runs, and the
                // target reference is cleared.
                parent.removeView(newImageView);
                newImageView = null;
                MaskTransition.super.preview(imageView);
                imageView = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // A cancel shows the next bitmap at once and removes the overlay. The null check
                // skips this after completion.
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
        valueAnimator.start();
    }

    /**
     * The ANTI_ALIAS_FLAG given to the constructor is then overridden by useAntiAlias, so passing
     * false turns anti-aliasing off.
     */
    private Paint createPaint(boolean useAntiAlias) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        paint.setAntiAlias(useAntiAlias);
        paint.setFilterBitmap(true);
        paint.setDither(false);
        return paint;
    }

    ValueAnimator valueAnimator;

    @Override
    public void stopPreview() {
        super.stopPreview();
        // Cancelling the animator runs the cancel callback above and also stops further update
        // callbacks.
        if (valueAnimator != null) valueAnimator.cancel();
    }

    SquareImageView newImageView;


    ViewGroup parent;
    /**
     * Hold the most recent preview layer and its canvas. Each update replaces both.
     */
    Canvas canvas;
    Bitmap bitmap;
}
