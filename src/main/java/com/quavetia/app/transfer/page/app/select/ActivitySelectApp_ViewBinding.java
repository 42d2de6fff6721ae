/*
 * Connects ActivitySelectApp's annotated fields and click method to views found under a root view,
 * and undoes the connection in unbind. Both buttons pass clicks to onViewClicked through
 * DebouncingOnClickListener, which filters rapid repeat clicks.
 */
package com.quavetia.app.transfer.page.app.select;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class ActivitySelectApp_ViewBinding implements Unbinder {
  public ActivitySelectApp target;

  /**
   * The button views are kept so unbind can remove their listeners.
   */
  public View btnSelectAllView;

  public View btnSelectSureView;

  @UiThread
  public ActivitySelectApp_ViewBinding(final ActivitySelectApp target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with a message naming the field when the id is missing or the view
    // has another type.
    target.vAppList = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'vAppList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'vSelectAll' and method 'onViewClicked'");
    target.vSelectAll = Utils.castView(view, R.id.btn_select_all, "field 'vSelectAll'", TextView.class);
    btnSelectAllView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_select_sure, "field 'vSelectSure' and method 'onViewClicked'");
    target.vSelectSure = Utils.castView(view, R.id.btn_select_sure, "field 'vSelectSure'", TextView.class);
    btnSelectSureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivitySelectApp target = this.target;
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vAppList = null;
    target.vSelectAll = null;
    target.vSelectSure = null;

    // Removing the listeners stops the views from keeping the activity reachable.
    btnSelectAllView.setOnClickListener(null);
    btnSelectAllView = null;
    btnSelectSureView.setOnClickListener(null);
    btnSelectSureView = null;
  }
}
