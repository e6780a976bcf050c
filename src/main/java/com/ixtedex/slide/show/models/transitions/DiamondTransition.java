package com.ixtedex.slide.show.models.transitions;

import com.ixtedex.slide.show.R;

/**
 * The next slide is revealed through a diamond growing from the centre.
 */
public class DiamondTransition extends MaskTransition {
    public DiamondTransition() {
        indexOfTransition = 1;
        iconForFooter = R.drawable.transition_icon_diamonds;
        maskResource = R.drawable.mask_diamond;
        // At progress 1 the mask is drawn scaleIndex times the frame's side. This mask image covers
        // the whole frame from about 2.17 times on.
        scaleIndex = 2.5f;
    }
}
