/*
 * Binds a StickersDialog's background, title, done button, sticker list and native container from
 * a view tree into the dialog's fields, and clears them again on unbind. Every lookup is required,
 * so a missing id or a view of another type throws during binding.
 */
package com.ixtedex.slide.show.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtedex.slide.show.R;

public class StickersDialog_ViewBinding implements Unbinder {
  private StickersDialog target;

  @UiThread
  public StickersDialog_ViewBinding(StickersDialog target) {
    // Uses the dialog's window decor view, so the dialog's content must already be set when this
    // constructor runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StickersDialog_ViewBinding(StickersDialog target, View source) {
    this.target = target;

    target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", ImageView.class);
    target.stickersTitle = Utils.findRequiredViewAsType(source, R.id.stickers_title, "field 'stickersTitle'", ImageView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.done, "field 'done'", ImageView.class);
    target.stickerList = Utils.findRequiredViewAsType(source, R.id.stickerList, "field 'stickerList'", RecyclerView.class);
    target.nativeContainerR = Utils.findRequiredViewAsType(source, R.id.nativeContainerR, "field 'nativeContainerR'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StickersDialog target = this.target;
    // Target is cleared by the first unbind, so a second call throws instead of clearing fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bg = null;
    target.stickersTitle = null;
    target.done = null;
    target.stickerList = null;
    target.nativeContainerR = null;
  }
}
