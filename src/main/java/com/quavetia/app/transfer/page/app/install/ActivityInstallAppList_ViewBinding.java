/*
 * Finds the activity's list and its two buttons in a root view, assigns them to the activity's
 * fields and routes clicks on both buttons to onClickView. unbind reverses this exactly once,
 * clearing the fields and the listeners.
 */
package com.quavetia.app.transfer.page.app.install;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class ActivityInstallAppList_ViewBinding implements Unbinder {
  public ActivityInstallAppList target;

  public View btnSelectAllView;

  public View btnSelectSureView;

  public ActivityInstallAppList_ViewBinding(final ActivityInstallAppList target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_select_all, "field 'vSelectAll' and method 'onClickView'");
    target.vSelectAll = Utils.castView(view, R.id.btn_select_all, "field 'vSelectAll'", TextView.class);
    btnSelectAllView = view;
    // The debouncing listener drops a click that follows another too quickly, so a double tap
    // reaches onClickView once.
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
  public void unbind() {
    ActivityInstallAppList target = this.target;
    // A second unbind is an error rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.vSelectAll = null;
    target.vSelectSure = null;

    // Removing the listeners stops the views from keeping a reference to the activity.
    btnSelectAllView.setOnClickListener(null);
    btnSelectAllView = null;
    btnSelectSureView.setOnClickListener(null);
    btnSelectSureView = null;
  }
}
