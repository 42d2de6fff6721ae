/*
 * Fills FragmentImagePreview's five view fields from an inflated view and clears them on unbind.
 * The pager, page info and index text are checked against their declared types, while the spacer
 * and back icon are taken as plain views. Any missing id fails at bind time.
 */
package com.quavetia.app.transfer.page.media.gallary;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.page.media.gallary.widget.PreviewViewPager;

public class FragmentImagePreview_ViewBinding implements Unbinder {

  public FragmentImagePreview target;

  @UiThread
  public FragmentImagePreview_ViewBinding(FragmentImagePreview target, View source) {
    this.target = target;

    target.vPreviewViewPager = Utils.findRequiredViewAsType(source, R.id.preview_pager, "field 'vPreviewViewPager'", PreviewViewPager.class);
    target.vPageInfo = Utils.findRequiredViewAsType(source, R.id.page_info, "field 'vPageInfo'", RelativeLayout.class);
    target.vPageIndex = Utils.findRequiredViewAsType(source, R.id.page_info_index, "field 'vPageIndex'", TextView.class);
    target.vSystemBarPadding = Utils.findRequiredView(source, R.id.system_bar_padding, "field 'vSystemBarPadding'");
    target.vBackIcon = Utils.findRequiredView(source, R.id.navigation_back_icon, "field 'vBackIcon'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentImagePreview target = this.target;
    // Clearing the target first makes a repeated unbind throw rather than pass unnoticed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vPreviewViewPager = null;
    target.vPageInfo = null;
    target.vPageIndex = null;
    target.vSystemBarPadding = null;
    target.vBackIcon = null;
  }
}
