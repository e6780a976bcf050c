/*
 * Binds the six KeyboardActivity view fields to their views by id, and clears them on unbind. The
 * one-argument constructor searches the window's decor view. Each lookup requires the view to
 * exist with the given type.
 */
package com.ixtedex.slide.show.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.example.petarljubic.keyboardcontroller.KeyboardController;
import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.customComponents.MyTextView;
import com.ixtedex.slide.show.customComponents.SquareImageView;

public class KeyboardActivity_ViewBinding implements Unbinder {
    private KeyboardActivity target;

    @UiThread
    public KeyboardActivity_ViewBinding(KeyboardActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public KeyboardActivity_ViewBinding(KeyboardActivity target, View source) {
        // The target is kept so that unbind can clear the same fields.
        this.target = target;

        target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", RelativeLayout.class);
        target.keyboardController = Utils.findRequiredViewAsType(source, R.id.keyboardController, "field 'keyboardController'", KeyboardController.class);
        target.preview            = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", SquareImageView.class);
        target.editText           = Utils.findRequiredViewAsType(source, R.id.editText, "field 'editText'", MyTextView.class);
        target.back               = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
        target.check              = Utils.findRequiredViewAsType(source, R.id.check, "field 'check'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        KeyboardActivity target = this.target;
        // A second unbind throws, because the first call has already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to the bound views.
        target.adView = null;
        target.keyboardController = null;
        target.preview = null;
        target.editText = null;
        target.back = null;
        target.check = null;
    }
}
