/*
 * Connects ActivitySelectCallLog's annotated fields to views in its layout and sends taps on the
 * three option views to onClickView. ButterKnife.bind in initView builds this object, and unbind
 * undoes the wiring.
 */
package com.quavetia.app.transfer.page.call;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

/**
 * Keeps the three clickable views so that unbind can detach their listeners after the target's
 * fields are nulled.
 */
public class ActivitySelectCallLog_ViewBinding implements Unbinder {
  public ActivitySelectCallLog target;
  public View viewSelect200;
  public View viewSelectAll;
  public View viewSelectSure;

  public ActivitySelectCallLog_ViewBinding(ActivitySelectCallLog target, View source) {
    this.target = target;

    // Required lookups throw when the id is missing from the layout, so a layout change fails at
    // bind time and not later as a null view.
    target.vDataList = Utils.findRequiredViewAsType(source, R.id.call_log_list, "field 'vDataList'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.select_option_200, "field 'vSelected200' and method 'onClickView'");
    target.vSelected200 = Utils.castView(view, R.id.select_option_200, "field 'vSelected200'", TextView.class);
    viewSelect200 = view;
    // A debouncing listener drops a click that arrives right after another, so a quick double tap
    // on confirm does not run onClickView twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.select_option_all, "field 'vSelectedAll' and method 'onClickView'");
    target.vSelectedAll = Utils.castView(view, R.id.select_option_all, "field 'vSelectedAll'", TextView.class);
    viewSelectAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.select_sure, "field 'vSelectSure' and method 'onClickView'");
    target.vSelectSure = Utils.castView(view, R.id.select_sure, "field 'vSelectSure'", TextView.class);
    viewSelectSure = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClickView(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    ActivitySelectCallLog target = this.target;
    // Nulling target first makes a second unbind fail at once instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vDataList = null;
    target.vSelected200 = null;
    target.vSelectedAll = null;
    target.vSelectSure = null;

    viewSelect200.setOnClickListener(null);
    viewSelect200 = null;
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;
    viewSelectSure.setOnClickListener(null);
    viewSelectSure = null;
  }
}
