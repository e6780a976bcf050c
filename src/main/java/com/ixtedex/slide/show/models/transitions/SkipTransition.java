package com.ixtedex.slide.show.models.transitions;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.models.Transition;

/**
 * No transition: the next slide follows at once, both in the video and in the preview.
 */
public class SkipTransition extends Transition {
    /**
     * Keeps Transition's draw and preview, which cut straight to the next slide.
     */
    public SkipTransition() {
        indexOfTransition = 11;
        iconForFooter = R.drawable.transition_icon_skip;
    }
}
