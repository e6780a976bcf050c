// Stand-in for com.cms.models.ads.CMSAd of the CMS ad SDK: a native ad's text and id. The stand-in
// SDK never hands one out (CMSMain.getNativeAdForActionID returns null).
package com.cms.models.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

public class CMSAd {

    private final String adID;
    private final String title;
    private final String callToAction;

    public CMSAd(String adID, String title, String callToAction) {
        this.adID = adID;
        this.title = title;
        this.callToAction = callToAction;
    }

    public String getAdID() {
        return adID;
    }

    /**
     * Fills the app's ad layout with the ad's texts. The network views (icon, media, labels) and
     * the click targets belong to a real ad network and stay as they are.
     */
    public void prepareNativeAdView(Activity activity, ViewGroup adView, View iconView, RelativeLayout mediaContainer,
                                    TextView titleView, TextView ctaView, RelativeLayout adLabelContainer,
                                    RelativeLayout mustIncludeContainer, List<View> clickableViews) {
        if (titleView != null) {
            titleView.setText(title);
        }
        if (ctaView != null) {
            ctaView.setText(callToAction);
        }
    }
}
