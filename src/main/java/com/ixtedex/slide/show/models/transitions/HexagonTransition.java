package com.ixtedex.slide.show.models.transitions;

import com.ixtedex.slide.show.R;

/**
 * The next slide is revealed through a hexagon growing from the centre.
 */
public class HexagonTransition extends MaskTransition {
    public HexagonTransition() {
        indexOfTransition = 6;
        iconForFooter = R.drawable.transition_icon_hexagon;
        maskResource = R.drawable.mask_hexagon;
        // At progress 1 the mask is drawn scaleIndex times the frame's side. This mask image covers
        // the whole frame from about 1.68 times on.
        scaleIndex = 1.95f;
    }
}
