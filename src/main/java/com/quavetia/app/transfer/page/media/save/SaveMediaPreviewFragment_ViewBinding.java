/*
 * Fills SaveMediaPreviewFragment's five @BindView fields from its layout and clears them again in
 * unbind, which may run only once. It sets no listeners; the fragment wires the back icon and the
 * pager itself.
 */
package com.quavetia.app.transfer.page.media.save;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.page.media.gallary.widget.PreviewViewPager;

public class SaveMediaPreviewFragment_ViewBinding implements Unbinder {
  public SaveMediaPreviewFragment target;

  @UiThread
  public SaveMediaPreviewFragment_ViewBinding(SaveMediaPreviewFragment target, View source) {
    this.target = target;

    target.vPreviewViewPager = Utils.findRequiredViewAsType(source, R.id.preview_pager, "field 'vPreviewViewPager'", PreviewViewPager.class);
    target.vPageInfo = Utils.findRequiredViewAsType(source, R.id.page_info, "field 'vPageInfo'", RelativeLayout.class);
    target.vPageIndex = Utils.findRequiredViewAsType(source, R.id.page_info_index, "field 'vPageIndex'", TextView.class);
    // Plain View lookups: these two fields are typed View, so no cast check is made.
    target.vSystemBarPadding = Utils.findRequiredView(source, R.id.system_bar_padding, "field 'vSystemBarPadding'");
    target.vBackIcon = Utils.findRequiredView(source, R.id.navigation_back_icon, "field 'vBackIcon'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SaveMediaPreviewFragment target = this.target;
    // Calling unbind again after the first time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vPreviewViewPager = null;
    target.vPageInfo = null;
    target.vPageIndex = null;
    target.vSystemBarPadding = null;
    target.vBackIcon = null;
  }
}
