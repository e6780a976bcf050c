package com.ixtedex.slide.show.models.transitions;

import android.graphics.Canvas;
import android.view.Gravity;

import com.ixtedex.slide.show.R;

/**
 * The next slide opens over the previous one like a page hinged on the right edge.
 */
public class BookOpenRightToLeftTransition extends BookTransition {
    public BookOpenRightToLeftTransition() {
        indexOfTransition = 22;
        iconForFooter = R.drawable.transition_icon_book_open_left;
        // Filtering smooths the slide while the page is drawn squeezed. The icon is named after
        // the side the page opens towards.
        getPaint().setFilterBitmap(true);
    }

    @Override
    public void draw(Canvas canvas, float progress) {
        drawOpeningPage(canvas, progress, Gravity.RIGHT);
    }
}
