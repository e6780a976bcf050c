package com.ixtedex.slide.show.models.transitions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;

/**
 * The next slide opens over the previous one like a page hinged on the right edge.
 */
public class BookOpenRightToLeftTransition extends BookTransition {
    public BookOpenRightToLeftTransition() {
        indexOfTransition = 22;
        iconForFooter = R.drawable.transition_icon_book_open_left;
        getPaint().setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();
        float w = canvas.getWidth();
        float h = canvas.getHeight();

        canvas.drawBitmap(prevBitmap, 0, 0, getPaint());

        // The page turns from edge-on (90 degrees) at progress 0 to flat at progress 1. Its
        // projected depth shrinks with the cosine, and its free edge, nearer the viewer, is
        // stretched by up to a tenth of the frame on each side.
        double angle = (1 - progress) * Math.PI / 2;
        float x = (float) (w * Math.cos(angle));
        float lift = (float) (h * 0.1 * Math.sin(angle));
        if (x >= 1) {
            float bw = nextBitmap.getWidth();
            float bh = nextBitmap.getHeight();
            float[] page = {0, 0, bw, 0, bw, bh, 0, bh};
            Matrix matrix = new Matrix();
            matrix.setPolyToPoly(page, 0, new float[]{w - x, -lift, w, 0, w, h, w - x, h + lift}, 0, 4);
            canvas.drawBitmap(nextBitmap, matrix, getPaint());
        }
        UIApplication.drawWatermark(canvas);
    }
}
