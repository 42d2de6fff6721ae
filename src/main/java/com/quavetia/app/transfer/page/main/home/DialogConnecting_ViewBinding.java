/*
 * Fills DialogConnecting's three view fields by id when ButterKnife binds it and clears them on
 * unbind. Each lookup is required, so a missing id or a view of another type throws at bind time
 * with the field's name in the message. unbind may run only once, because a second call finds the
 * target already cleared and throws IllegalStateException.
 */
package com.quavetia.app.transfer.page.main.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class DialogConnecting_ViewBinding implements Unbinder {
  private DialogConnecting target;

  @UiThread
  public DialogConnecting_ViewBinding(DialogConnecting target, View source) {
    this.target = target;

    target.vConnectionTitle = Utils.findRequiredViewAsType(source, R.id.connection_title, "field 'vConnectionTitle'", TextView.class);
    target.vConnectionStatusIcon = Utils.findRequiredViewAsType(source, R.id.status_icon, "field 'vConnectionStatusIcon'", ImageView.class);
    target.vConnectionStatusTip = Utils.findRequiredViewAsType(source, R.id.status_tip, "field 'vConnectionStatusTip'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogConnecting target = this.target;
    // A null target marks an unbind that has already finished.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vConnectionTitle = null;
    target.vConnectionStatusIcon = null;
    target.vConnectionStatusTip = null;
  }
}
