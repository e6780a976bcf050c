// Stand-in for com.cms.helpers.CMSHelperFunctions of the CMS ad SDK.
package com.cms.helpers;

import android.content.Context;
import android.util.TypedValue;

public class CMSHelperFunctions {

    /**
     * Converts density-independent pixels to pixels for the display of the given context.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
