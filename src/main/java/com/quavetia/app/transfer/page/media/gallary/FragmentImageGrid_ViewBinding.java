/*
 * Fills FragmentImageGrid's three view fields from an inflated view and clears them again on
 * unbind. Each lookup by id fails at bind time if the view is missing or has another type.
 */
package com.quavetia.app.transfer.page.media.gallary;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class FragmentImageGrid_ViewBinding implements Unbinder {

  public FragmentImageGrid target;

  @UiThread
  public FragmentImageGrid_ViewBinding(FragmentImageGrid target, View source) {
    this.target = target;

    target.vRecyclerView = Utils.findRequiredViewAsType(source, R.id.image_grid, "field 'vRecyclerView'", RecyclerView.class);
    target.vSystemPadding = Utils.findRequiredViewAsType(source, R.id.system_bar_padding, "field 'vSystemPadding'", FrameLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentImageGrid target = this.target;
    // The target is nulled before the fields, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vRecyclerView = null;
    target.vSystemPadding = null;
    target.toolbar = null;
  }
}
