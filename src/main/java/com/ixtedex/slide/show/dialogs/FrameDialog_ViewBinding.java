/*
 * Binds FrameDialog's five view fields to views found by id and nulls them again on unbind. It
 * works like the filter dialog's binding: the one-argument constructor searches the dialog
 * window's decor view, so content must be set before binding, and every view is required and
 * type-checked.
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

public class FrameDialog_ViewBinding implements Unbinder {
  private FrameDialog target;

  @UiThread
  public FrameDialog_ViewBinding(FrameDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FrameDialog_ViewBinding(FrameDialog target, View source) {
    this.target = target;

    target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", ImageView.class);
    target.framesTitle = Utils.findRequiredViewAsType(source, R.id.frames_title, "field 'framesTitle'", ImageView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.done, "field 'done'", ImageView.class);
    target.frameList = Utils.findRequiredViewAsType(source, R.id.frameList, "field 'frameList'", RecyclerView.class);
    target.nativeContainerR = Utils.findRequiredViewAsType(source, R.id.nativeContainerR, "field 'nativeContainerR'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FrameDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any later unbind hit the guard above.
    this.target = null;

    target.bg = null;
    target.framesTitle = null;
    target.done = null;
    target.frameList = null;
    target.nativeContainerR = null;
  }
}
