/*
 * Looks up each @BindView view of MediaGridViewHolder in the cell layout and stores it in the
 * holder's fields; unbind sets them back to null. It wires no click listeners, because the
 * holder's constructor sets those itself. The constructor must finish before bindData reads the
 * fields, and unbind can be called only once.
 */
package com.quavetia.app.transfer.page.media.save;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;
import com.quavetia.app.matisse.internal.ui.widget.CheckView2;

public class MediaGridViewHolder_ViewBinding implements Unbinder {
  public MediaGridViewHolder target;

  @UiThread
  public MediaGridViewHolder_ViewBinding(MediaGridViewHolder target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the inflated layout or the view is of another
    // class. A layout that drops one of these ids therefore fails when the holder is built, not at
    // bind time.
    target.vInfoLayout = Utils.findRequiredViewAsType(source, R.id.save_image_info_layout, "field 'vInfoLayout'", RelativeLayout.class);
    target.vSavedImage = Utils.findRequiredViewAsType(source, R.id.saved_image, "field 'vSavedImage'", AppCompatImageView.class);
    target.vVideoDuration = Utils.findRequiredViewAsType(source, R.id.show_video_duration, "field 'vVideoDuration'", TextView.class);
    target.vMediaType = Utils.findRequiredViewAsType(source, R.id.media_type, "field 'vMediaType'", AppCompatImageView.class);
    target.vMediaSize = Utils.findRequiredViewAsType(source, R.id.media_size, "field 'vMediaSize'", TextView.class);
    target.vVideoLength = Utils.findRequiredViewAsType(source, R.id.video_duration, "field 'vVideoLength'", TextView.class);
    target.vMediaName = Utils.findRequiredViewAsType(source, R.id.media_name, "field 'vMediaName'", TextView.class);
    target.vCheckView = Utils.findRequiredViewAsType(source, R.id.media_select, "field 'vCheckView'", CheckView2.class);
    target.vCheckLayout = Utils.findRequiredViewAsType(source, R.id.check_layout, "field 'vCheckLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaGridViewHolder target = this.target;
    // A second call throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Afterwards the holder's view fields are null, so a later bindData on it would throw
    // NullPointerException.
    target.vInfoLayout = null;
    target.vSavedImage = null;
    target.vVideoDuration = null;
    target.vMediaType = null;
    target.vMediaSize = null;
    target.vVideoLength = null;
    target.vMediaName = null;
    target.vCheckView = null;
    target.vCheckLayout = null;
  }
}
