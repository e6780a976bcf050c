/*
 * Binds FilterDialog's six view fields to the views with matching ids and clears them again on
 * unbind. The one-argument constructor searches the dialog window's decor view, so the dialog's
 * content must be set first; the two-argument form searches any given root. Each lookup uses
 * Utils.findRequiredViewAsType, which fails with an error naming the field when the id is absent
 * or the view has another type.
 */
package com.ixtedex.slide.show.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixtedex.slide.show.R;

public class FilterDialog_ViewBinding implements Unbinder {
  private FilterDialog target;

  @UiThread
  public FilterDialog_ViewBinding(FilterDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FilterDialog_ViewBinding(FilterDialog target, View source) {
    this.target = target;

    target.bg = Utils.findRequiredViewAsType(source, R.id.bg, "field 'bg'", ImageView.class);
    target.filtersTitle = Utils.findRequiredViewAsType(source, R.id.filters_title, "field 'filtersTitle'", ImageView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.done, "field 'done'", ImageView.class);
    target.filterList = Utils.findRequiredViewAsType(source, R.id.filterList, "field 'filterList'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.nativeContainerR = Utils.findRequiredViewAsType(source, R.id.nativeContainerR, "field 'nativeContainerR'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FilterDialog target = this.target;
    // unbind works once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bg = null;
    target.filtersTitle = null;
    target.done = null;
    target.filterList = null;
    target.progress = null;
    target.nativeContainerR = null;
  }
}
