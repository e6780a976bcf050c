/*
 * AppCompat version of the master activity, with the same ad-to-layout wiring, back-button action
 * ID, LoadingManagerNEW forwarding and permission flow, whose single request is held in shared
 * fields. Several CMS callbacks are overridden with empty bodies. The banner, start, takeover and
 * start-interstitial overrides do not call super, so only this class's code runs for those events;
 * onNeedConsent does call super before showing the consent screen. Every back press goes through
 * one of the two CMSMain interstitial calls, with no shortcut for an empty ID.
 */
package com.ixtedex.slide.show;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cms.CMSAppCompatActivity;
import com.cms.CMSMain;
import com.ixtedex.slide.show.helpers.LoadingManagerNEW;

public class MasterAppCompatActivity extends CMSAppCompatActivity {

    /**
     * Action ID that onBackPressed passes to CMSMain and that takeoverADhiddenForActionID compares
     * against. onCreate sets it to the cms_app_exit string, and setBackButtonId can change it.
     */
    protected String backButtonId;
    /**
     * Set on each banner callback by a lookup of the resource name adView. It is null before the
     * first one, which makes bannerUnavaibleForActionID a no-op.
     */
    RelativeLayout adView;
    /**
     * Lets onFirstInit run only at the first window focus change after onCreate.
     */
    boolean firstInit;
    /**
     * permission
     */
    private int permissionCode;
    /**
     * message fills the rationale dialog and settingsMessage fills the dialog that opens app
     * settings. An empty value in either falls back to a storage string resource.
     */
    private String permission, message, settingsMessage;
    /**
     * Optional listener. The three-argument checkPermision resets it to null.
     */
    IPermissionInterface instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        backButtonId = getString(R.string.cms_app_exit);
        firstInit = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // hasFocus is ignored, so the first focus event fires onFirstInit whether the window is
        // gaining or losing focus.
        if (firstInit) {

            onFirstInit();

            firstInit = false;
        }
    }

    /**
     * One-time setup hook for subclasses. Empty here.
     */
    protected void onFirstInit() {

    }



    /**
     * Returns 0 when no drawable has that name in the app package.
     */
    public int getRes(String resName) {
        return getResources().getIdentifier(resName, "drawable", getPackageName());
    }


    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // The banner comes from the cms_banner action ID string, not from the actionID argument.
        ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));

        // adView is null when the layout lacks a view named adView, and then nothing is attached.
        adView = findViewById(getResources().getIdentifier("adView", "id", getPackageName()));
        if (banner != null && adView != null) {
            // Clearing first keeps repeated callbacks from stacking banners. Unlike the other
            // banner override, super is not called afterwards.
            adView.removeAllViews();
            adView.setVisibility(View.VISIBLE);
            adView.addView(banner);
            adView.requestFocus();
        }
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        // Hides the container but leaves the banner view inside it.
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Reports online only when an active network exists and is connected.
     */
    public static boolean isOnline(final Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    public String getBackButtonId() {
        return backButtonId;
    }

    public void setBackButtonId(String backButtonId) {
        this.backButtonId = backButtonId;
    }

    @Override
    public void onBackPressed() {
        // An empty ID is not treated specially. It goes to showInterstitialForActionID, and the
        // activity finishes only if that call returns false. If an ad is shown, finishing waits
        // for takeoverADhiddenForActionID.
        if (getBackButtonId().equalsIgnoreCase(getString(R.string.cms_app_exit))) {
            if (!CMSMain.showExitInterstitialForActionID(this, getBackButtonId())) {
                this.finish();
            }
        } else {
            if (!CMSMain.showInterstitialForActionID(this, getBackButtonId())) {
                this.finish();
            }
        }
    }


    @Override
    public void cmsStarted() {
        // super is not called. Only the loading manager receives the start, with the
        // showLoadingRestart flag and the cms_app_start action ID.
        LoadingManagerNEW.getInstance().cmsStarted(this, getResources().getBoolean(R.bool.showLoadingRestart), getString(R.string.cms_app_start));
    }


    /**
     * Empty override, so a displayed takeover ad changes nothing in this activity.
     */
    @Override
    public void takeoverADdisplayedForActionID(String actionID) {

    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
        // Only a hidden ad whose ID matches the back button ID, ignoring case, closes the
        // activity. super is not called.
        if (actionID.equalsIgnoreCase(getBackButtonId())) {
            this.finish();
        }
    }

    /**
     * This override and the native, rewarded-video and options overrides after it have empty
     * bodies without super calls, so those CMS events have no effect in this class.
     */
    @Override
    public void nativeAvaiableForActionID(String actionID) {

    }

    @Override
    public void videoRewardedAvaiableForActionID(String actionID) {

    }

    @Override
    public void videoRewardedForActionID(String actionID) {

    }

    @Override
    public void videoRewardedUnavaiableForActionID(String actionID) {

    }


    @Override
    public void optionsReady() {

    }

    @Override
    public void nativeDidClick(String actionID) {

    }

    @Override
    public void nativeUnavaiableForActionID(String actionID) {

    }

    /**
     * Grant hook: called when the permission is already granted at check time, when the system
     * dialog grants it, and when it is granted in settings. Empty here.
     */
    protected void onRequestedPermission(String permission, int requestCode) {

    }

    /**
     * Denial hook: called only from the No or Cancel button of the denial dialogs.
     */
    protected void onDeniedPermission(String permission, int requestCode) {

    }

    /**
     * Requests one permission with no callback. Empty denyMessage falls back to the storage text,
     * and the settings dialog shows the storage settings text. If the permission is already
     * granted, onRequestedPermission is called synchronously.
     */
    public void checkPermision(String permission, int requestCode, String denyMessage) {
        // A null listener keeps a listener from an earlier five-argument request from being
        // notified about this one.
        instance = null;
        this.permission = permission;
        permissionCode = requestCode;
        message = denyMessage;
        settingsMessage = getString(R.string.permission_storage_save_settings);
        if (message.equals("")) {
            message = getString(R.string.permission_storage);
        }
        int result = ContextCompat.checkSelfPermission(this, permission);
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

        } else {
            onRequestedPermission(permission, requestCode);
        }
    }

    /**
     * Works like the three-argument form, but both messages fall back separately when empty, and
     * an immediate grant also calls permissionAllowed on the listener after onRequestedPermission.
     */
    public void checkPermision(String permission, int requestCode, String denyMessage, String settingsDenyMessage, IPermissionInterface instance) {
        this.instance = instance;
        this.permission = permission;
        permissionCode = requestCode;
        message = denyMessage;
        settingsMessage = settingsDenyMessage;

        if (message.equals("")) {
            message = getString(R.string.permission_storage);
        }
        if (settingsMessage.equals("")) {
            settingsMessage = getString(R.string.permission_storage_save_settings);
        }

        int result = ContextCompat.checkSelfPermission(this, permission);
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);

        } else {
            onRequestedPermission(permission, requestCode);
            if (this.instance != null) {
                this.instance.permissionAllowed();
            }
        }


    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only index 0 is checked, since each request here asks for exactly one permission.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Results with another code are ignored. The fields still hold the most recent
                // checkPermision call, so a second request started before the first answer
                // replaces the tracked one.
                if (requestCode == permissionCode) {
                    onRequestedPermission(permission, permissionCode);
                    if (instance != null) {
                        instance.permissionAllowed();
                    }

                }

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == permissionCode) {
                    // When a rationale is allowed the user can be asked again in the app.
                    // Otherwise the only route is the app's settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(message);
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new denial returns to this method with the same code, so the
                                // dialog repeats until the user picks No or the system stops
                                // allowing a rationale.
                                ActivityCompat.requestPermissions(MasterAppCompatActivity.this, new String[]{permission}, permissionCode);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDeniedPermission(permission, permissionCode);
                                if (instance != null) {
                                    instance.permissionDenied();
                                }
                            }
                        });

                        builder.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(settingsMessage);
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                // The tracked code makes onActivityResult check the permission
                                // again after the user leaves settings.
                                startActivityForResult(intent, permissionCode);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onDeniedPermission(permission, permissionCode);
                                if (instance != null) {
                                    instance.permissionDenied();
                                }
                            }
                        });

                        builder.show();
                    }

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not used. The grant status is read back from the system. super
        // is not called, and results with other codes are left unhandled.
        if (requestCode == permissionCode) {
            int result = ContextCompat.checkSelfPermission(this, permission);

            // A permission that is still denied produces no callback at all.
            if (result == PackageManager.PERMISSION_GRANTED) {
                onRequestedPermission(permission, permissionCode);
                if (instance != null) {
                    instance.permissionAllowed();
                }
            }
        }
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        // super is not called. Only the loading manager is told that the start interstitial is
        // available.
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this);
    }

    @Override
    public void onNeedConsent() {
        // Unlike the other CMS overrides here, super runs before the consent screen is shown with
        // the privacyPolicyURL string.
        super.onNeedConsent();
        LoadingManagerNEW.getInstance().showConsent(this, getString(R.string.privacyPolicyURL));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loading manager is notified after the framework's own onPause.
        LoadingManagerNEW.getInstance().onPause(this);
    }

    /**
     * Listener for the five-argument checkPermision. Allowed fires on every grant path, and denied
     * fires only from the negative dialog buttons.
     */
    public interface IPermissionInterface {
        void permissionAllowed();

        void permissionDenied();
    }
}
