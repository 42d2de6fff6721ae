/*
 * Butter Knife binder for ActivitySmsSelector: the constructor finds each bound id in the source
 * view and assigns it to the matching public field, and unbind clears the fields again. The target
 * is held only between these two calls.
 */
package com.quavetia.app.transfer.page.sms.select;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class ActivitySmsSelector_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; that null is what marks the bindings as cleared.
   */
  public ActivitySmsSelector target;

  @UiThread
  public ActivitySmsSelector_ViewBinding(ActivitySmsSelector target, View source) {
    this.target = target;

    // Throws IllegalStateException naming the field if the id is missing from the layout or the
    // view has the wrong type.
    target.vCategoryPager = Utils.findRequiredViewAsType(source, R.id.category_pager, "field 'vCategoryPager'", ViewPager.class);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.category_indicator, "field 'indicatorView'", UnderlineIndicatorView.class);
    target.vSelectStatus = Utils.findRequiredViewAsType(source, R.id.select_status, "field 'vSelectStatus'", TextView.class);
    target.vBtnSave = Utils.findRequiredViewAsType(source, R.id.btn_save, "field 'vBtnSave'", TextView.class);
    // Typed as a plain View, so no cast check is done for this field.
    target.vSaveResultLayout = Utils.findRequiredView(source, R.id.save_result_layout, "field 'vSaveResultLayout'");
    target.vSaveName = Utils.findRequiredViewAsType(source, R.id.save_file_name, "field 'vSaveName'", TextView.class);
    target.vBtnOpen = Utils.findRequiredViewAsType(source, R.id.open_save_file, "field 'vBtnOpen'", TextView.class);
    target.vShareToWx = Utils.findRequiredViewAsType(source, R.id.share_file_to_wechat, "field 'vShareToWx'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivitySmsSelector target = this.target;
    // A second unbind call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vCategoryPager = null;
    target.indicatorView = null;
    target.vSelectStatus = null;
    target.vBtnSave = null;
    target.vSaveResultLayout = null;
    target.vSaveName = null;
    target.vBtnOpen = null;
    target.vShareToWx = null;
  }
}
