/*
 * Fills DialogSessionConfirm's six view fields by id and routes clicks on the cancel and confirm
 * buttons to onViewClick. Every lookup is required and type-checked, so a missing id or a wrong
 * view type throws at bind time. The two button views are also kept here so that unbind can remove
 * their listeners; unbind clears everything and may run only once.
 */
package com.quavetia.app.transfer.page.main.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class DialogSessionConfirm_ViewBinding implements Unbinder {
  private DialogSessionConfirm target;

  /**
   * Kept separately from the target's fields because unbind sets those to null before it removes
   * the listeners.
   */
  private View viewOptCancel;

  private View viewOptSure;

  @UiThread
  public DialogSessionConfirm_ViewBinding(final DialogSessionConfirm target, View source) {
    this.target = target;

    target.vConnectionTitle = Utils.findRequiredViewAsType(source, R.id.connection_title, "field 'vConnectionTitle'", TextView.class);
    target.vConnectionStatusIcon = Utils.findRequiredViewAsType(source, R.id.status_icon, "field 'vConnectionStatusIcon'", ImageView.class);
    target.vConnectionStatusTip = Utils.findRequiredViewAsType(source, R.id.status_tip, "field 'vConnectionStatusTip'", TextView.class);
    target.vOptBar = Utils.findRequiredViewAsType(source, R.id.connection_opt_bar, "field 'vOptBar'", LinearLayout.class);
    View view;
    // Looked up first and cast afterwards because one view serves both the field and the click
    // binding; the error text names both.
    view = Utils.findRequiredView(source, R.id.connection_opt_cancel, "field 'vOptCancel' and method 'onViewClick'");
    target.vOptCancel = Utils.castView(view, R.id.connection_opt_cancel, "field 'vOptCancel'", TextView.class);
    viewOptCancel = view;
    // DebouncingOnClickListener ignores clicks until the main thread re-enables it after the
    // previous one, so a fast double tap calls onViewClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.connection_opt_sure, "field 'vOptSure' and method 'onViewClick'");
    target.vOptSure = Utils.castView(view, R.id.connection_opt_sure, "field 'vOptSure'", TextView.class);
    viewOptSure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {

      @Override
      public void doClick(View clicked) {
        target.onViewClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogSessionConfirm target = this.target;
    // A null target marks an unbind that has already finished, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vConnectionTitle = null;
    target.vConnectionStatusIcon = null;
    target.vConnectionStatusTip = null;
    target.vOptBar = null;
    target.vOptCancel = null;
    target.vOptSure = null;

    // Removing the listeners stops the button views from holding listeners that refer to the
    // dialog.
    viewOptCancel.setOnClickListener(null);
    viewOptCancel = null;
    viewOptSure.setOnClickListener(null);
    viewOptSure = null;
  }
}
