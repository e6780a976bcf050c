package com.ixtedex.slide.show.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cms.CMSMain;
import com.ixtedex.slide.show.R;

/**
 * Glue between the screens and the CMS SDK at app start. A loading overlay covers the first screen
 * until the start interstitial has been shown or is known to be unavailable. The consent dialog
 * is shown when the SDK asks for one.
 */
public class LoadingManagerNEW {
    /**
     * This is its own preferences file, separate from PreferencesManager's. saveConsent and
     * withdrawConcent must keep using this name and key.
     */
    private static final String PREFS = "cms_consent";
    private static final String KEY_CONSENT = "consent";

    private static LoadingManagerNEW instance;

    /**
     * The overlay on screen, or null when none is shown.
     */
    private View loadingView;
    /**
     * Kept so a second dialog is not stacked on top, and so onPause can close it together with its
     * activity.
     */
    private AlertDialog consentDialog;

    public static synchronized LoadingManagerNEW getInstance() {
        if (instance == null) {
            instance = new LoadingManagerNEW();
        }
        return instance;
    }

    private LoadingManagerNEW() {
    }

    /**
     * Covers the activity's content with the loading overlay. Call it after setContentView.
     */
    public void onCreate(Activity activity) {
        showLoading(activity);
    }

    /**
     * Asks the SDK for the start interstitial and reports the answer to the activity's callbacks,
     * which end the loading. A start that finds no overlay up shows it again only when
     * showLoadingRestart is set; otherwise there is nothing to wait for.
     */
    public void cmsStarted(Activity activity, boolean showLoadingRestart, String actionId) {
        // Without an overlay there is nothing to end, unless showLoadingRestart asks for a fresh
        // one.
        if (loadingView == null) {
            if (!showLoadingRestart) {
                return;
            }
            showLoading(activity);
        }
        // An activity without the SDK callbacks could never end the loading, so the overlay goes
        // now.
        if (!(activity instanceof CMSMain.CMSMainInterface)) {
            hideLoading();
            return;
        }
        CMSMain.CMSMainInterface cms = (CMSMain.CMSMainInterface) activity;
        // Either answer goes to the activity's callbacks, which end the loading through the
        // methods below.
        if (CMSMain.showInterstitialForActionID(activity, actionId)) {
            cms.startInterstitialAvaiableForActionID(actionId);
        } else {
            cms.startInterstitialUnavaiableForActionID(actionId);
        }
    }

    /**
     * The start interstitial is on screen above the app, so the overlay is no longer needed.
     */
    public void startInterstitialAvaiableForActionID(Activity activity) {
        hideLoading();
    }

    /**
     * No interstitial will come, so the app is shown at once.
     */
    public void startInterstitialUnavaiableForActionID(Activity activity) {
        hideLoading();
    }

    /**
     * Asks whether ads may use the user's data, with a link to the privacy policy when one is set.
     * The answer is stored in the app's preferences.
     */
    public void showConsent(final Activity activity, String privacyUrl) {
        // A finishing activity cannot host the dialog, and a dialog already showing must not get a
        // twin.
        if (activity.isFinishing() || (consentDialog != null && consentDialog.isShowing())) {
            return;
        }
        String message = "This app shows ads. May your data be used to show ads that suit you?";
        if (privacyUrl != null && privacyUrl.length() > 0) {
            message += "<br><br><a href=\"" + privacyUrl + "\">Privacy policy</a>";
        }
        // Back and outside taps cannot close it. Only Yes and No store an answer.
        consentDialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveConsent(activity, true);
                    }
                })
                .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveConsent(activity, false);
                    }
                })
                .create();
        // Lets onPause tell which activity the dialog belongs to.
        consentDialog.setOwnerActivity(activity);
        consentDialog.show();
        // The message view exists only after show(), so this comes last. Without the movement
        // method the link would not react to taps.
        TextView messageView = consentDialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * A finishing activity takes its overlay and consent dialog with it.
     */
    public void onPause(Activity activity) {
        // An ordinary pause keeps the overlay and the dialog. Only a finishing activity removes
        // them.
        if (!activity.isFinishing()) {
            return;
        }
        // Only this activity's overlay is removed. An overlay on another screen stays.
        if (loadingView != null && loadingView.getContext() == activity) {
            hideLoading();
        }
        if (consentDialog != null && consentDialog.getOwnerActivity() == activity) {
            consentDialog.dismiss();
            consentDialog = null;
        }
    }

    /**
     * Drops the stored answer and lets the SDK callback ask again.
     */
    public void withdrawConcent(Activity activity, CMSMain.CMSMainInterface cmsInterface) {
        // Uses the same file and key as saveConsent.
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_CONSENT).apply();
        cmsInterface.onNeedConsent();
    }

    private void saveConsent(Activity activity, boolean consent) {
        activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_CONSENT, consent).apply();
    }

    private void showLoading(Activity activity) {
        // At most one overlay exists, so any earlier one is removed first.
        hideLoading();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // With no content frame, no overlay is shown and loadingView stays null.
        if (content == null) {
            return;
        }
        FrameLayout overlay = new FrameLayout(activity);
        overlay.setBackgroundColor(Color.BLACK);
        // Clickable, so touches do not reach the screen below while it loads.
        overlay.setClickable(true);
        ProgressBar progressBar = new ProgressBar(activity);
        overlay.addView(progressBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Added last, so it draws above the content.
        content.addView(overlay, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        loadingView = overlay;
    }

    private void hideLoading() {
        if (loadingView != null) {
            // The overlay may already be detached. The reference is dropped either way.
            if (loadingView.getParent() instanceof ViewGroup) {
                ((ViewGroup) loadingView.getParent()).removeView(loadingView);
            }
            loadingView = null;
        }
    }
}
