/*
 * Assigns SelectAppItemHolder's five view fields from the row view and clears them on unbind. No
 * click listener is set here, because the holder sets its own in its constructor.
 */
package com.quavetia.app.transfer.page.app.select;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class SelectAppItemHolder_ViewBinding implements Unbinder {
  public SelectAppItemHolder target;

  @UiThread
  public SelectAppItemHolder_ViewBinding(SelectAppItemHolder target, View source) {
    this.target = target;

    // Each required lookup fails with a message naming the field when the id is missing or the
    // view has another type.
    target.vAppIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'vAppIcon'", ImageView.class);
    target.vAppName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'vAppName'", TextView.class);
    target.vAppVersionName = Utils.findRequiredViewAsType(source, R.id.app_version_name, "field 'vAppVersionName'", TextView.class);
    target.vPackageSize = Utils.findRequiredViewAsType(source, R.id.app_package_size, "field 'vPackageSize'", TextView.class);
    target.vCheckFlag = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'vCheckFlag'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectAppItemHolder target = this.target;
    // Clearing target first means a second unbind throws instead of nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vAppIcon = null;
    target.vAppName = null;
    target.vAppVersionName = null;
    target.vPackageSize = null;
    target.vCheckFlag = null;
  }
}
