/*
 * Binds OrderHistoryActivity's list and empty-hint fields to their views by id, checking that each
 * has the expected type, and sets them back to null on unbind.
 */
package com.quavetia.app.transfer.page.uc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class OrderHistoryActivity_ViewBinding implements Unbinder {
  private OrderHistoryActivity target;

  @UiThread
  public OrderHistoryActivity_ViewBinding(OrderHistoryActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at bind time if the id is missing or the view has another type.
    target.vHistoryList = Utils.findRequiredViewAsType(source, R.id.history_list, "field 'vHistoryList'", RecyclerView.class);
    target.vEmptyTip = Utils.findRequiredViewAsType(source, R.id.empty_tip, "field 'vEmptyTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OrderHistoryActivity target = this.target;
    // Clearing target first makes a repeated unbind throw instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vHistoryList = null;
    target.vEmptyTip = null;
  }
}
