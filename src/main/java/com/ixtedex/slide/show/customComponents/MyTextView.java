package com.ixtedex.slide.show.customComponents;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws an outline around its text: the text is drawn once stroked in the outline
 * colour, then filled in the text colour on top.
 */
public class MyTextView extends TextView {
    private float strokeWidth;
    private int strokeColor;
    private boolean drawingStroke;

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * width in pixels; 0 draws no outline.
     */
    public void setStroke(float width, int color) {
        strokeWidth = width;
        strokeColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no width set, only the plain fill pass below draws the text.
        if (strokeWidth > 0) {
            // Kept so the original colours, state colours included, come back after the stroke
            // pass.
            ColorStateList textColors = getTextColors();
            Paint paint = getPaint();
            // TextView paints with its current text colour, so the outline colour is set as the
            // text colour for this pass. setTextColor invalidates; invalidate() ignores that while
            // drawingStroke is set, or each draw would schedule the next one.
            drawingStroke = true;
            setTextColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            // Round joins keep sharp glyph corners from spiking when the stroke is wide.
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(strokeWidth);
            super.onDraw(canvas);
            paint.setStyle(Paint.Style.FILL);
            setTextColor(textColors);
            drawingStroke = false;
        }
        // The fill pass is drawn over the outline and hides the stroke's inner half, so the
        // outline shows only around the glyphs.
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        if (!drawingStroke)
            super.invalidate();
    }
}
