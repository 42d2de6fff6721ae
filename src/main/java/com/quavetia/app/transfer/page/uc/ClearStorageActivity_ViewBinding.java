/*
 * Connects ClearStorageActivity's three option-row fields to their views by id, and sets them back
 * to null when released.
 */
package com.quavetia.app.transfer.page.uc;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class ClearStorageActivity_ViewBinding implements Unbinder {
  private ClearStorageActivity target;

  @UiThread
  public ClearStorageActivity_ViewBinding(ClearStorageActivity target, View source) {
    this.target = target;

    // findRequiredView throws at bind time if the layout lacks the id, naming the field in the
    // message.
    target.vOpt1 = Utils.findRequiredView(source, R.id.clear_opt_1, "field 'vOpt1'");
    target.vOpt2 = Utils.findRequiredView(source, R.id.clear_opt_2, "field 'vOpt2'");
    target.vOpt3 = Utils.findRequiredView(source, R.id.clear_opt_3, "field 'vOpt3'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ClearStorageActivity target = this.target;
    // Because target is cleared on the first call, a second unbind throws instead of passing
    // silently, so each binding is released once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vOpt1 = null;
    target.vOpt2 = null;
    target.vOpt3 = null;
  }
}
