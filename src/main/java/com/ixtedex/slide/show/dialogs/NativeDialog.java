/*
 * Base dialog that applies the Dialog style, keeps the owning activity for subclasses, and offers
 * showNative to fill a container with a native ad. Subclasses call showNative from onCreate after
 * setting their layout, passing the guideline that bounds the ad area. Nothing is shown when the
 * native_ad_PopUp flag is false or CMSMain has no ad for the cms_native action. Nothing is shown
 * either when the inflater, container or guideline is null.
 */
package com.ixtedex.slide.show.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;

import com.cms.CMSMain;
import com.cms.helpers.CMSHelperFunctions;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdAdmob;
import com.cms.models.ads.CMSAdFacebook;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ixtedex.slide.show.R;

import java.util.ArrayList;
import java.util.List;

public class NativeDialog extends Dialog
{
    /**
     * Subclasses use this as their context and, in MusicDialog, to start activities for a result.
     */
    Activity mActivity;

    NativeDialog(Activity activity)
    {
        super(activity, R.style.Dialog);
        mActivity = activity;
    }


    void showNative(Guideline guideline, RelativeLayout nativeContainerR)
    {

        if(! mActivity.getResources().getBoolean(R.bool.native_ad_PopUp))
            return;



        CMSAd cmsAd = CMSMain.getNativeAdForActionID(mActivity,
                mActivity.getString(R.string.cms_native));
        if (cmsAd != null)
        {

            final LayoutInflater inflater = (LayoutInflater) mActivity.
                    getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (inflater != null && nativeContainerR != null && guideline != null)
            {
                // Clears any earlier content, so a repeated call leaves a single ad in the
                // container.
                nativeContainerR.removeAllViews();

                // Move the guideline to make room for the ad
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) guideline.getLayoutParams();
                // The existing params are edited in place; 0.7f puts the guideline at 70% of its
                // parent.
                params.guidePercent = 0.7f;

                // Inflated with no parent, so the root's XML layout attributes are not applied
                // when it is added to the wrapper.
                View adLayout = inflater.inflate(R.layout.native_ad_item_small, null);
                ViewGroup nativeAdContainer;

                // The wrapper class follows the ad's class; any CMSAd other than the two checked
                // gets a plain RelativeLayout.
                if (cmsAd instanceof CMSAdFacebook)
                    nativeAdContainer = new NativeAdLayout(mActivity);
                else if (cmsAd instanceof CMSAdAdmob)
                    nativeAdContainer = new UnifiedNativeAdView(mActivity);
                else
                    nativeAdContainer = new RelativeLayout(mActivity);

                nativeAdContainer.addView(adLayout);

                // Looked up through the wrapper, which now holds the inflated layout. Each id must
                // exist in native_ad_item_small, or the setters below hit a null view.
                RelativeLayout mediaContainer = nativeAdContainer.findViewById(R.id.mediaContainer);
                TextView nativeTitle = nativeAdContainer.findViewById(R.id.nativeTitle);
                TextView nativeCTA = nativeAdContainer.findViewById(R.id.nativeCTA);
                RelativeLayout adLabelContainer = nativeAdContainer.findViewById(R.id.nativeAdLabelContainer);
                RelativeLayout mustIncludeContainer = nativeAdContainer.findViewById(R.id.nativeMustIncludeContainer);


                //// CTA SHAPE
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.RECTANGLE);

                if (mActivity.getResources().getBoolean(R.bool.native_ad_PopUpSingleCtaRadius))
                {
                    float radius = CMSHelperFunctions.convertDpToPixel(5f, mActivity);
                    // The eight values are the x and y radii of the four corners, so every corner
                    // gets the same 5dp rounding.
                    shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                }
                shape.setColor(ContextCompat.getColor(mActivity, R.color.native_ad_PopUpCtaBgdColor));
                // Optional 3dp border around the button, in the configured stroke colour.
                if (mActivity.getResources().getBoolean(R.bool.native_ad_PopUpCtaStroke))
                    shape.setStroke((int) CMSHelperFunctions.convertDpToPixel(3f, mActivity),
                            ContextCompat.getColor(mActivity, R.color.native_ad_PopUpCtaStrokeColor));
                nativeCTA.setBackground(shape);
                nativeCTA.setTextColor(ContextCompat.getColor(mActivity, R.color.native_ad_PopUpCtaTextColor));


                nativeTitle.setTextColor(ContextCompat.getColor(mActivity, R.color.native_ad_PopUpTitleColor));
                nativeAdContainer.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.native_ad_PopUpBgdColor));

                // Only title, CTA and media go in this list; the label and must-include containers
                // are left out.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeTitle);
                clickableViews.add(nativeCTA);
                clickableViews.add(mediaContainer);

                // The third argument is null. The wrapper, the located views and the clickable
                // list go to the ad before the wrapper is attached to the container.
                cmsAd.prepareNativeAdView(mActivity, nativeAdContainer,
                        null, mediaContainer, nativeTitle, nativeCTA,
                        adLabelContainer, mustIncludeContainer, clickableViews);

                nativeContainerR.addView(nativeAdContainer);

                // Reports this ad's id as used only after it has been added to the container.
                CMSMain.nativeAdUsed(mActivity, cmsAd.getAdID());

            }
        }
    }


}
