package com.ixtedex.slide.show.models.transitions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.UIApplication;

/**
 * A checkerboard of cells of the next slide closes over the previous one, each cell growing from
 * its left edge to the right.
 */
public class HorizontalGridTransition extends CustomMaskTransition {
    private static final int CELLS = 8;

    public HorizontalGridTransition() {
        indexOfTransition = 25;
        iconForFooter = R.drawable.transition_icon_checkers_close_horizontal;
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        Bitmap prevBitmap = getPrevBitmap();
        Bitmap nextBitmap = getNextBitmap();
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        Rect frame = new Rect(0, 0, w, h);

        canvas.drawBitmap(prevBitmap, 0, 0, getPaint());

        for (int row = 0; row < CELLS; row++) {
            for (int col = 0; col < CELLS; col++) {
                // The cells of one checker colour close over the first 60% of the time, the
                // others over the last 60%.
                float start = (row + col) % 2 == 0 ? 0f : 0.4f;
                float closed = Math.max(0f, Math.min(1f, (progress - start) / 0.6f));
                int left = col * w / CELLS;
                int top = row * h / CELLS;
                int right = (col + 1) * w / CELLS;
                int bottom = (row + 1) * h / CELLS;
                // Each cell grows from its left edge to the right.
                Rect cell = new Rect(left, top, left + Math.round((right - left) * closed), bottom);
                if (cell.isEmpty()) continue;
                canvas.save();
                canvas.clipRect(cell);
                canvas.drawBitmap(nextBitmap, null, frame, getPaint());
                canvas.restore();
            }
        }
        UIApplication.drawWatermark(canvas);
    }
}
