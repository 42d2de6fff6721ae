/*
 * Connects MediaGridFragment's five @BindView fields to views in its layout and routes clicks on
 * the two bottom buttons to onClickView; unbind undoes both. The constructor has to run before any
 * code touches those fields, and unbind may run only once.
 */
package com.quavetia.app.transfer.page.media.save;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class MediaGridFragment_ViewBinding implements Unbinder {
  public MediaGridFragment target;

  /**
   * Kept so unbind can remove the click listeners after the fragment's own fields are cleared.
   */
  public View btnSelectAllView;

  public View btnSelectSureView;

  @UiThread
  public MediaGridFragment_ViewBinding(MediaGridFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is of another type; the
    // quoted text names the field in that error.
    target.vRecyclerView = Utils.findRequiredViewAsType(source, R.id.image_grid, "field 'vRecyclerView'", RecyclerView.class);
    target.vSystemPadding = Utils.findRequiredViewAsType(source, R.id.system_bar_padding, "field 'vSystemPadding'", FrameLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'vSelectAll' and method 'onClickView'");
    target.vSelectAll = Utils.castView(view, R.id.btn_select_all, "field 'vSelectAll'", TextView.class);
    btnSelectAllView = view;
    // A click that arrives before the main thread has re-enabled clicks after the previous one is
    // ignored, so a double tap on either button calls onClickView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_sure, "field 'vSelectSure' and method 'onClickView'");
    target.vSelectSure = Utils.castView(view, R.id.btn_select_sure, "field 'vSelectSure'", TextView.class);
    btnSelectSureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaGridFragment target = this.target;
    // A second unbind throws, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vRecyclerView = null;
    target.vSystemPadding = null;
    target.toolbar = null;
    target.vSelectAll = null;
    target.vSelectSure = null;

    // Removing the listeners drops the views' references back to the fragment.
    btnSelectAllView.setOnClickListener(null);
    btnSelectAllView = null;
    btnSelectSureView.setOnClickListener(null);
    btnSelectSureView = null;
  }
}
