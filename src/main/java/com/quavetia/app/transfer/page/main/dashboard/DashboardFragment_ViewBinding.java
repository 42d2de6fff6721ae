/*
 * Copies three views from the fragment's layout into its fields when constructed, and clears those
 * fields again on unbind so the fragment holds no view references.
 */
package com.quavetia.app.transfer.page.main.dashboard;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class DashboardFragment_ViewBinding implements Unbinder {
  public DashboardFragment target;

  public DashboardFragment_ViewBinding(DashboardFragment target, View source) {
    this.target = target;

    // Each lookup is required, so a layout missing one of these ids fails here rather than leaving
    // the field null.
    target.vSessionList = Utils.findRequiredViewAsType(source,
      R.id.session_list, "field 'vSessionList'", RecyclerView.class);
    target.vEmptyTip = Utils.findRequiredView(source,
      R.id.empty_tip, "field 'vEmptyTip'");
    target.vEmptyAction = Utils.findRequiredViewAsType(source,
      R.id.empty_action, "field 'vEmptyAction'", TextView.class);
  }

  @Override
  public void unbind() {
    DashboardFragment target = this.target;
    // Calling unbind a second time throws, because the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vSessionList = null;
    target.vEmptyTip = null;
    target.vEmptyAction = null;
  }
}
