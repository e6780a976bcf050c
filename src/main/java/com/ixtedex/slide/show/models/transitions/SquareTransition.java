package com.ixtedex.slide.show.models.transitions;

import com.ixtedex.slide.show.R;

/**
 * The next slide is revealed through a square growing from the centre.
 */
public class SquareTransition extends MaskTransition {
    public SquareTransition() {
        indexOfTransition = 12;
        iconForFooter = R.drawable.transition_icon_square;
        maskResource = R.drawable.mask_square;
        // At progress 1 the mask is drawn scaleIndex times the frame's side. This mask image covers
        // the whole frame from about 1.07 times on.
        scaleIndex = 1.25f;
    }
}
