// Stand-in for com.cms.models.ads.CMSAd of the CMS ad SDK: a native ad. The stand-in SDK never
// hands one out (CMSMain.getNativeAdForActionID returns null), so it has no id, texts or views.
package com.cms.models.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class CMSAd {

    public String getAdID() {
        return null;
    }

    /**
     * Would fill the app's ad layout with the ad's texts and views; there is no ad to show.
     */
    public void prepareNativeAdView(Activity activity, ViewGroup adView, View iconView, RelativeLayout mediaContainer,
                                    TextView titleView, TextView ctaView, RelativeLayout adLabelContainer,
                                    RelativeLayout mustIncludeContainer, List<View> clickableViews) {
    }
}
