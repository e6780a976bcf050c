// Stand-in for com.cms.CMSAppCompatActivity of the CMS ad SDK: an AppCompatActivity that
// receives the SDK's callbacks. With no ads, the only callback it sends is cmsStarted, once the activity is created.
package com.cms;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

public class CMSAppCompatActivity extends AppCompatActivity implements CMSMain.CMSMainInterface {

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
}
