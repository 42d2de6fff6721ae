/*
 * Wires AboutActivity to its layout. The constructor looks up views in source, assigns three
 * fields on target, and gives six rows debouncing click listeners that forward to onViewClick.
 * Each clickable view is kept so unbind can detach its listener. unbind also clears the target's
 * fields and may run only once.
 */
package com.quavetia.app.transfer.page.uc;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class AboutActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also serves as the marker that bindings are already cleared.
   */
  public AboutActivity target;

  /**
   * These views are held only so unbind can remove the listeners attached here.
   */
  public View updateVersionLayoutView;

  public View userContractLayoutView;

  public View userPrivacyLayoutView;

  public View thirdListLayoutView;

  public View privacyCollectLayoutView;

  public View appKefuQqLayoutView;

  @UiThread
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view has the wrong type; the quoted text names the field
    // in that error.
    target.vCurrentVersion = Utils.findRequiredViewAsType(source, R.id.app_version_name, "field 'vCurrentVersion'", TextView.class);
    target.vUpdateTip = Utils.findRequiredViewAsType(source, R.id.update_version_tip, "field 'vUpdateTip'", TextView.class);
    // The update card is both a field and a click target, so one lookup is cast for the field and
    // also gets the listener.
    view = Utils.findRequiredView(source, R.id.update_version_layout, "field 'vUpdateTipLayout' and method 'onViewClick'");
    target.vUpdateTipLayout = Utils.castView(view, R.id.update_version_layout, "field 'vUpdateTipLayout'", CardView.class);
    updateVersionLayoutView = view;
    // DebouncingOnClickListener drops clicks that arrive right after one it just handled, then
    // calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    // Rows bound only for clicks are not stored on target.
    view = Utils.findRequiredView(source, R.id.user_contract_layout, "method 'onViewClick'");
    userContractLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.user_privacy_layout, "method 'onViewClick'");
    userPrivacyLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.third_list_layout, "method 'onViewClick'");
    thirdListLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.privacy_collect_layout, "method 'onViewClick'");
    privacyCollectLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_kefu_qq_layout, "method 'onViewClick'");
    appKefuQqLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vCurrentVersion = null;
    target.vUpdateTip = null;
    target.vUpdateTipLayout = null;

    // Removing the listeners drops the views' references to target, which the anonymous listeners
    // capture.
    updateVersionLayoutView.setOnClickListener(null);
    updateVersionLayoutView = null;
    userContractLayoutView.setOnClickListener(null);
    userContractLayoutView = null;
    userPrivacyLayoutView.setOnClickListener(null);
    userPrivacyLayoutView = null;
    thirdListLayoutView.setOnClickListener(null);
    thirdListLayoutView = null;
    privacyCollectLayoutView.setOnClickListener(null);
    privacyCollectLayoutView = null;
    appKefuQqLayoutView.setOnClickListener(null);
    appKefuQqLayoutView = null;
  }
}
