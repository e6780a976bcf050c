/*
 * Fills EditorActivity's view fields from a root view, one lookup by id per field, and gives five
 * of those views debounced click listeners. It keeps its own references to those five views so
 * that unbind can later detach their listeners. The constructor must run after the activity's
 * content view is set, or the required lookups fail. unbind may be called only once; it nulls
 * every field it set and drops the target.
 */
package com.ixtedex.slide.show.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixtedex.slide.show.R;
import com.ixtedex.slide.show.customComponents.SquareImageView;
import com.ixtedex.slide.show.customComponents.SquareRelativeLayout;
import com.ixtedex.slide.show.customComponents.SquareRelativeLayoutHeight;
import com.ixtedex.slide.show.customComponents.StickerTextArea;

/**
 * Binds EditorActivity's annotated view fields, and routes the five edit tools to
 * onItemFromEditClickListener. Unbinding clears the fields and removes those click listeners.
 */
public class EditorActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings have already been
   * cleared.
   */
  private EditorActivity target;

  /**
   * These five views are kept only so unbind can remove the click listeners attached to them.
   */
  private View viewCrop;
  private View viewAddFilters;
  private View viewAddText;
  private View viewAddSticker;
  private View viewAddFrame;

  @UiThread
  public EditorActivity_ViewBinding(EditorActivity target) {
    // Uses the window's decor view as the root, so every id is looked up across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditorActivity_ViewBinding(final EditorActivity target, View source) {
    this.target = target;

    // Reused as scratch for each view that also gets a click listener.
    View view;
    // findRequiredViewAsType throws if the id is not under source or the view is not of the given
    // class; the quoted text names the field in that error.
    target.frame = Utils.findRequiredViewAsType(source, R.id.frame, "field 'frame'", SquareImageView.class);
    target.playButtonContainer = Utils.findRequiredViewAsType(source, R.id.playButtonContainer, "field 'playButtonContainer'", SquareRelativeLayout.class);
    target.footerList = Utils.findRequiredViewAsType(source, R.id.footerList, "field 'footerList'", RecyclerView.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", ImageView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", ImageView.class);
    target.applyToAll = Utils.findRequiredViewAsType(source, R.id.applyToAll, "field 'applyToAll'", ImageView.class);
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.playPauseButton, "field 'playPauseButton'", ImageView.class);
    target.random = Utils.findRequiredViewAsType(source, R.id.random, "field 'random'", ImageView.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty, "field 'empty'", ImageView.class);
    target.edit = Utils.findRequiredViewAsType(source, R.id.edit, "field 'edit'", ImageView.class);
    target.delete = Utils.findRequiredViewAsType(source, R.id.delete, "field 'delete'", ImageView.class);
    target.done = Utils.findRequiredViewAsType(source, R.id.done, "field 'done'", ImageView.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", ImageView.class);
    target.preview = Utils.findRequiredViewAsType(source, R.id.preview, "field 'preview'", SquareRelativeLayoutHeight.class);
    // Views that take a click handler are first found as plain View, then cast, so the same
    // reference can be stored for unbind and given a listener.
    view = Utils.findRequiredView(source, R.id.addSticker, "field 'addSticker' and method 'onItemFromEditClickListener'");
    target.addSticker = Utils.castView(view, R.id.addSticker, "field 'addSticker'", ImageView.class);
    viewAddSticker = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, so one tap runs
    // onItemFromEditClickListener once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemFromEditClickListener(p0);
      }
    });
    target.transitionsContainer = Utils.findRequiredViewAsType(source, R.id.transitionsContainer, "field 'transitionsContainer'", ImageView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
    target.transitionsList = Utils.findRequiredViewAsType(source, R.id.transitionsList, "field 'transitionsList'", RecyclerView.class);
    target.music = Utils.findRequiredViewAsType(source, R.id.music, "field 'music'", ImageView.class);
    target.settings = Utils.findRequiredViewAsType(source, R.id.settings, "field 'settings'", ImageView.class);
    // editContainer is bound as a plain View, so no class check is made for it.
    target.editContainer = Utils.findRequiredView(source, R.id.editContainer, "field 'editContainer'");
    target.stickerTextArea = Utils.findRequiredViewAsType(source, R.id.stickerTextArea, "field 'stickerTextArea'", StickerTextArea.class);
    // All five tools share one handler, which receives the clicked view as its argument.
    view = Utils.findRequiredView(source, R.id.addText, "field 'addText' and method 'onItemFromEditClickListener'");
    target.addText = Utils.castView(view, R.id.addText, "field 'addText'", ImageView.class);
    viewAddText = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemFromEditClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.crop, "field 'crop' and method 'onItemFromEditClickListener'");
    target.crop = Utils.castView(view, R.id.crop, "field 'crop'", ImageView.class);
    viewCrop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemFromEditClickListener(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.addFilters, "field 'addFilters' and method 'onItemFromEditClickListener'");
    target.addFilters = Utils.castView(view, R.id.addFilters, "field 'addFilters'", ImageView.class);
    viewAddFilters = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemFromEditClickListener(p0);
      }
    });
    target.watermark = Utils.findRequiredViewAsType(source, R.id.watermark, "field 'watermark'", ImageView.class);
    target.shop = Utils.findRequiredViewAsType(source, R.id.shop, "field 'shop'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.addFrame, "field 'addFrame' and method 'onItemFromEditClickListener'");
    target.addFrame = Utils.castView(view, R.id.addFrame, "field 'addFrame'", ImageView.class);
    viewAddFrame = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemFromEditClickListener(p0);
      }
    });
    target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", RelativeLayout.class);
    // adView is the last lookup; any missing id above throws before the constructor returns.
    target.adView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'adView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditorActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so any later unbind fails at once.
    this.target = null;

    // After this the activity must not use any of these fields until they are bound again.
    target.frame = null;
    target.playButtonContainer = null;
    target.footerList = null;
    target.header = null;
    target.footer = null;
    target.applyToAll = null;
    target.playPauseButton = null;
    target.random = null;
    target.empty = null;
    target.edit = null;
    target.delete = null;
    target.done = null;
    target.back = null;
    target.preview = null;
    target.addSticker = null;
    target.transitionsContainer = null;
    target.background = null;
    target.transitionsList = null;
    target.music = null;
    target.settings = null;
    target.editContainer = null;
    target.stickerTextArea = null;
    target.addText = null;
    target.crop = null;
    target.addFilters = null;
    target.watermark = null;
    target.shop = null;
    target.addFrame = null;
    target.progressContainer = null;
    target.adView = null;

    // Each listener captures target, so detaching it stops the view from keeping the activity
    // reachable.
    viewAddSticker.setOnClickListener(null);
    viewAddSticker = null;
    viewAddText.setOnClickListener(null);
    viewAddText = null;
    viewCrop.setOnClickListener(null);
    viewCrop = null;
    viewAddFilters.setOnClickListener(null);
    viewAddFilters = null;
    viewAddFrame.setOnClickListener(null);
    viewAddFrame = null;
  }
}
