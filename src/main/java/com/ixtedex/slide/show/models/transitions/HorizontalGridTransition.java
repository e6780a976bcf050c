package com.ixtedex.slide.show.models.transitions;

import android.graphics.Canvas;

import com.ixtedex.slide.show.R;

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
        // false makes the cells grow along the rows, from left to right. VerticalGridTransition
        // passes true for growth from top to bottom.
        drawClosingCells(canvas, progress, CELLS, false);
    }
}
