// Stand-in for com.cms.CMSActivity of the CMS ad SDK: a plain Activity that receives the SDK's
// callbacks. With no ads, the only callback it sends is cmsStarted, once the activity is created.
package com.cms;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class CMSActivity extends Activity implements CMSMain.CMSMainInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted, so the subclass's onCreate has finished before the start flow goes on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (CMSMain.isStarted() && !isFinishing() && !isDestroyed()) {
                    cmsStarted();
                }
            }
        });
    }

    @Override
    public void bannerAvaiableForActionID(String actionID) {
    }

    @Override
    public void bannerUnavaibleForActionID(String actionID) {
    }

    @Override
    public void takeoverADdisplayedForActionID(String actionID) {
    }

    @Override
    public void takeoverADhiddenForActionID(String actionID) {
    }

    @Override
    public void cmsStarted() {
    }

    @Override
    public void startInterstitialAvaiableForActionID(String actionID) {
    }

    @Override
    public void startInterstitialUnavaiableForActionID(String actionID) {
    }

    @Override
    public void onNeedConsent() {
    }

    @Override
    public void nativeAvaiableForActionID(String actionID) {
    }

    @Override
    public void nativeUnavaiableForActionID(String actionID) {
    }

    @Override
    public void nativeDidClick(String actionID) {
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
}
