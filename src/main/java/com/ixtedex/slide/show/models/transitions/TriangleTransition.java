package com.ixtedex.slide.show.models.transitions;

import com.ixtedex.slide.show.R;

/**
 * The next slide is revealed through a triangle growing from the centre.
 */
public class TriangleTransition extends MaskTransition {
    public TriangleTransition() {
        indexOfTransition = 15;
        iconForFooter = R.drawable.transition_icon_triangle;
        maskResource = R.drawable.mask_triangle;
        // At progress 1 the mask is drawn scaleIndex times the frame's side. This mask image covers
        // the whole frame from about 2.98 times on.
        scaleIndex = 3.45f;
    }
}
