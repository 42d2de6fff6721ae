/*
 * Connects ActivityFileDownload's recyclerView field to the view with id recyclerview.
 * Construction fails if that view is missing or of another type, and unbind sets the field back to
 * null.
 */
package com.quavetia.app.transfer.page.file.save;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class ActivityFileDownload_ViewBinding implements Unbinder {
  public ActivityFileDownload target;

  @UiThread
  public ActivityFileDownload_ViewBinding(ActivityFileDownload target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityFileDownload target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
