/*
 * Finds the holder's seven row views by id in the item view and assigns each to its field; a view
 * that is absent or of the wrong type fails at once with a message naming the field. unbind clears
 * all seven fields exactly once.
 */
package com.quavetia.app.transfer.page.app.install;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class InstallAppHolder_ViewBinding implements Unbinder {
  public InstallAppHolder target;

  public InstallAppHolder_ViewBinding(InstallAppHolder target, View source) {
    this.target = target;

    target.vAppIcon = Utils.findRequiredViewAsType(source, R.id.app_icon, "field 'vAppIcon'", ImageView.class);
    target.vAppName = Utils.findRequiredViewAsType(source, R.id.app_name, "field 'vAppName'", TextView.class);
    target.vAppVersionName = Utils.findRequiredViewAsType(source, R.id.app_version_name, "field 'vAppVersionName'", TextView.class);
    target.vPackageSize = Utils.findRequiredViewAsType(source, R.id.app_package_size, "field 'vPackageSize'", TextView.class);
    target.vCheckFlag = Utils.findRequiredViewAsType(source, R.id.check_view, "field 'vCheckFlag'", ImageView.class);
    target.vDownloadTip = Utils.findRequiredViewAsType(source, R.id.downloaded_tip, "field 'vDownloadTip'", TextView.class);
    target.vInstalledTip = Utils.findRequiredViewAsType(source, R.id.installed_tip, "field 'vInstalledTip'", TextView.class);
  }

  @Override
  public void unbind() {
    InstallAppHolder target = this.target;
    // A second unbind is an error rather than a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first makes any later unbind call fail the check above.
    this.target = null;

    target.vAppIcon = null;
    target.vAppName = null;
    target.vAppVersionName = null;
    target.vPackageSize = null;
    target.vCheckFlag = null;
    target.vDownloadTip = null;
    target.vInstalledTip = null;
  }
}
