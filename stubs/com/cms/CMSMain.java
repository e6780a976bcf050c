// Stand-in for the CMS ad-mediation SDK (com.cms), which no registry serves. It never has an ad:
// no banner, no interstitial, no native ad, and no consent to withdraw.
package com.cms;

import android.app.Activity;
import android.view.ViewGroup;

import com.cms.models.ads.CMSAd;

public class CMSMain {

    private static boolean started;

    /**
     * There is no server to fetch settings from and nothing to cross-promote, so starting only
     * marks the SDK as started. Activities learn it through CMSMainInterface.cmsStarted, which
     * CMSActivity and CMSAppCompatActivity send once they are created.
     */
    public static void startCMS(boolean fromServer, boolean crossPromotion) {
        started = true;
    }

    static boolean isStarted() {
        return started;
    }

    public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
        return null;
    }

    /**
     * Returns true only when an ad is shown; there is none, so the caller goes on at once.
     */
    public static boolean showExitInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    public static boolean showInterstitialForActionID(Activity activity, String actionID) {
        return false;
    }

    public static boolean shouldRemoveNativeAd() {
        return false;
    }

    public static boolean shouldShowWithdraw() {
        return false;
    }

    public static CMSAd getNativeAdForActionID(Activity activity, String actionID) {
        return null;
    }

    public static void nativeAdUsed(Activity activity, String adID) {
    }

    /**
     * Callbacks the SDK sends to the activity it runs in.
     */
    public interface CMSMainInterface {
        void bannerAvaiableForActionID(String actionID);

        void bannerUnavaibleForActionID(String actionID);

        void takeoverADdisplayedForActionID(String actionID);

        void takeoverADhiddenForActionID(String actionID);

        void cmsStarted();

        void startInterstitialAvaiableForActionID(String actionID);

        void startInterstitialUnavaiableForActionID(String actionID);

        void onNeedConsent();

        void nativeAvaiableForActionID(String actionID);

        void nativeUnavaiableForActionID(String actionID);

        void nativeDidClick(String actionID);

        void videoRewardedAvaiableForActionID(String actionID);

        void videoRewardedForActionID(String actionID);

        void videoRewardedUnavaiableForActionID(String actionID);

        void optionsReady();
    }
}
