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
        default void bannerAvaiableForActionID(String actionID) {
        }

        default void bannerUnavaibleForActionID(String actionID) {
        }

        default void takeoverADdisplayedForActionID(String actionID) {
        }

        default void takeoverADhiddenForActionID(String actionID) {
        }

        default void cmsStarted() {
        }

        default void startInterstitialAvaiableForActionID(String actionID) {
        }

        default void startInterstitialUnavaiableForActionID(String actionID) {
        }

        default void onNeedConsent() {
        }

        default void nativeAvaiableForActionID(String actionID) {
        }

        default void nativeUnavaiableForActionID(String actionID) {
        }

        default void nativeDidClick(String actionID) {
        }

        default void videoRewardedAvaiableForActionID(String actionID) {
        }

        default void videoRewardedForActionID(String actionID) {
        }

        default void videoRewardedUnavaiableForActionID(String actionID) {
        }

        default void optionsReady() {
        }
    }
}
