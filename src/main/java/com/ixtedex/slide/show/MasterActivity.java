/*
 * Base activity that connects the CMS ad callbacks to the screen layout and to back navigation,
 * and runs a flow that requests one permission at a time with follow-up dialogs. Banner callbacks
 * fill or hide a RelativeLayout found by the resource name adView. Back presses and hidden
 * takeover ads are both checked against backButtonId. Start, interstitial, consent and pause
 * events are passed on to the LoadingManagerNEW singleton. checkPermision stores the permission,
 * request code, messages and optional listener in fields that onRequestPermissionsResult, the
 * dialog buttons and onActivityResult read later, so each new call replaces the state of the
 * previous request.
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

import com.cms.CMSActivity;
import com.cms.CMSMain;
import com.ixtedex.slide.show.helpers.LoadingManagerNEW;

public class MasterActivity extends CMSActivity {

    /**
     * Action ID that onBackPressed uses to choose between finishing directly, the exit
     * interstitial and a regular interstitial. takeoverADhiddenForActionID matches against it to
     * decide whether to finish. onCreate starts it as the cms_app_exit string.
     */
    protected String backButtonId;
    /**
     * Banner container, looked up again by name on every banner callback. It stays null until the
     * first one, so bannerUnavaibleForActionID does nothing before then.
     */
    RelativeLayout adView;
    /**
     * True from onCreate until the first window focus change, so onFirstInit runs once per
     * activity instance.
     */
    boolean firstInit;
    /**
     * permission
     */
    private int permissionCode;
    /**
     * message is shown when the system still allows a rationale, and settingsMessage when it does
     * not and only the settings screen can grant the permission.
     */
    private String permission, message, settingsMessage;
    /**
     * Listener from the five-argument checkPermision. The three-argument form sets it to null, so
     * the outcome then reaches only onRequestedPermission and onDeniedPermission.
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
        // hasFocus is not checked, so the first focus event of either kind triggers onFirstInit.
        if (firstInit) {

            onFirstInit();

            firstInit = false;
        }
    }

    /**
     * Hook for subclasses to run one-time setup once the window is focused. It is empty here.
     */
    protected void onFirstInit() {

    }

    /**
     * Returns 0 when the app package has no drawable with that name, as Resources.getIdentifier
     * does.
     */
    public int getRes(String resName) {
        return getResources().getIdentifier(resName, "drawable", getPackageName());
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
        // The banner is fetched for the action ID in the cms_banner string, not for the actionID
        // passed to this callback.
        ViewGroup banner = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));

        // If the current layout has no view with the ID adView, adView is null and the banner is
        // not attached.
        adView = findViewById(getResources().getIdentifier("adView", "id", getPackageName()));
        if (banner != null && adView != null) {
            // Old banner views are removed first, so repeated callbacks replace the banner instead
            // of stacking banners.
            adView.removeAllViews();
            adView.setVisibility(View.VISIBLE);
            adView.addView(banner);
            adView.requestFocus();
        }

        super.bannerAvaiableForActionID(actionID);
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
        // Only hides the container. The banner view stays inside it until the next
        // bannerAvaiableForActionID clears it.
        if (adView != null) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * True only when there is an active network and it reports connected.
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

    /**
     * super is never called. The activity either finishes right away, or finishes when the CMSMain
     * show call returns false. When an interstitial is shown, finishing is left to
     * takeoverADhiddenForActionID receiving the same action ID.
     */
    @Override
    public void onBackPressed() {
        // An empty action ID finishes the activity with no ad attempt.
        if (getBackButtonId().equals("")) {
            this.finish();
            return;
        }
        // The comparison ignores case, so any casing of the cms_app_exit string goes to the exit
        // interstitial.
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
    public void takeoverADhiddenForActionID(String actionID) {
        super.takeoverADhiddenForActionID(actionID);
        // A case-insensitive match with the back button ID ties finishing to the ad opened by
        // onBackPressed. Other action IDs leave the activity open.
        if (actionID.equalsIgnoreCase(getBackButtonId())) {
            this.finish();
        }
    }

    @Override
    public void cmsStarted() {
        super.cmsStarted();
        // Passes the showLoadingRestart flag and the cms_app_start action ID, both read from
        // resources.
        LoadingManagerNEW.getInstance().cmsStarted(this, getResources().getBoolean(R.bool.showLoadingRestart), getString(R.string.cms_app_start));
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
        super.startInterstitialAvaiableForActionID(actionID);
        LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this);
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
        super.startInterstitialUnavaiableForActionID(actionID);
        LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this);
    }

    @Override
    public void onNeedConsent() {
        // The consent screen receives the privacyPolicyURL string resource.
        LoadingManagerNEW.getInstance().showConsent(this, getString(R.string.privacyPolicyURL));
    }

    /**
     * Called on every grant path: from checkPermision when the permission is already granted, from
     * onRequestPermissionsResult, and from onActivityResult after the settings screen. Empty here.
     */
    protected void onRequestedPermission(String permission, int requestCode) {

    }

    /**
     * Called only when the user taps the negative button in either denial dialog. Returning from
     * settings without the grant does not call it.
     */
    protected void onDeniedPermission(String permission, int requestCode) {

    }

    /**
     * Requests one runtime permission without a result callback. An empty denyMessage falls back
     * to the storage text, and the settings dialog shows the storage settings text. If the
     * permission is already granted, onRequestedPermission runs synchronously and no dialog
     * appears.
     */
    public void checkPermision(String permission, int requestCode, String denyMessage) {
        // Clearing the listener stops one left over from an earlier five-argument call from firing
        // for this request.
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
     * Same flow as the three-argument form, except that each empty message falls back to its own
     * storage string, and the listener gets permissionAllowed after onRequestedPermission when the
     * permission is already granted. For example, denyMessage "" with settingsDenyMessage "Open
     * settings" shows the permission_storage text in the rationale dialog and "Open settings" in
     * the settings dialog.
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

        // Only the first result is read, which fits the single-permission arrays every request
        // here sends.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A result with another request code falls through without effect, because
                // permission and instance still describe the last checkPermision call.
                if (requestCode == permissionCode) {
                    onRequestedPermission(permission, permissionCode);
                    if (instance != null) {
                        instance.permissionAllowed();
                    }

                }

            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (requestCode == permissionCode) {
                    // True means the user can still be asked in the app, so Yes asks again. False,
                    // as after a "don't ask again" denial, leads to the dialog that opens app
                    // settings.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(message);
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Asking again comes back into this method with the same code, so
                                // each further denial shows a dialog again until the user picks No
                                // or the rationale flag turns false.
                                ActivityCompat.requestPermissions(MasterActivity.this, new String[]{permission}, permissionCode);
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
                                // Started for a result with the tracked code, so onActivityResult
                                // can check the permission again when the user returns.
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
        // resultCode and data are ignored. The grant is read again from the system, since the
        // settings screen reports nothing about it. Other request codes are not handled here, and
        // super is not called.
        if (requestCode == permissionCode) {
            int result = ContextCompat.checkSelfPermission(this, permission);

            // If the permission is still denied, neither the hooks nor the listener are called.
            if (result == PackageManager.PERMISSION_GRANTED) {
                onRequestedPermission(permission, permissionCode);
                if (instance != null) {
                    instance.permissionAllowed();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause is forwarded so the loading manager can react while the activity is in the
        // background.
        LoadingManagerNEW.getInstance().onPause(this);
    }

    /**
     * Callbacks for the five-argument checkPermision. permissionAllowed fires on every grant path,
     * and permissionDenied fires only from the negative dialog buttons.
     */
    public interface IPermissionInterface {
        void permissionAllowed();

        void permissionDenied();
    }

}
