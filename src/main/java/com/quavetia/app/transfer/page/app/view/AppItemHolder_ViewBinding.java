/*
 * Assigns AppItemHolder's view fields from their ids in the row view, and clears them again on
 * unbind. Utils.findRequiredViewAsType fails if a view is absent or of another type, naming the
 * field in its message. unbind nulls target before clearing the fields, so a second call throws
 * IllegalStateException instead of touching the holder again.
 */
package com.quavetia.app.transfer.page.app.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class AppItemHolder_ViewBinding implements Unbinder {
  public AppItemHolder target;

  @UiThread
  public AppItemHolder_ViewBinding(AppItemHolder target, View source) {
    this.target = target;

    target.vAppIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'vAppIcon'", ImageView.class);
    target.vAppName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'vAppName'", TextView.class);
    target.vAppVersionName = Utils.findRequiredViewAsType(source, R.id.app_version_name, "field 'vAppVersionName'", TextView.class);
    target.vPackageSize = Utils.findRequiredViewAsType(source, R.id.app_package_size, "field 'vPackageSize'", TextView.class);
    target.vCheckFlag = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'vCheckFlag'", ImageView.class);
  }

  @Override
  public void unbind() {
    AppItemHolder target = this.target;
    // Guards against a second unbind after target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vAppIcon = null;
    target.vAppName = null;
    target.vAppVersionName = null;
    target.vPackageSize = null;
    target.vCheckFlag = null;
  }
}
