/*
 * Binds the seven view fields of WifiShareActivity to the views in its layout, and clears them
 * again on unbind. ButterKnife.bind finds this class by the activity's class name plus the
 * _ViewBinding suffix and runs the constructor on the UI thread. unbind reverses the binding and
 * may run only once.
 */
package com.quavetia.app.transfer.page.uc;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class WifiShareActivity_ViewBinding implements Unbinder {

    public WifiShareActivity target;

    @UiThread
    public WifiShareActivity_ViewBinding(WifiShareActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the layout or the view has another type;
        // the quoted description names the field in that error.
        target.vMainCode = Utils.findRequiredViewAsType(source, R.id.share_qr_code, "field 'vMainCode'", ImageView.class);
        target.vMore1 = Utils.findRequiredViewAsType(source, R.id.qr_more_1_layout, "field 'vMore1'", RelativeLayout.class);
        target.vMore2 = Utils.findRequiredViewAsType(source, R.id.qr_more_2_layout, "field 'vMore2'", RelativeLayout.class);
        target.vMoreTipTitle = Utils.findRequiredViewAsType(source, R.id.tip_step_3, "field 'vMoreTipTitle'", TextView.class);
        target.vMoreTipContent = Utils.findRequiredViewAsType(source, R.id.tip_step_3_content, "field 'vMoreTipContent'", TextView.class);
        target.vCodeMore1 = Utils.findRequiredViewAsType(source, R.id.beiyong1_qr_code, "field 'vCodeMore1'", ImageView.class);
        target.vCodeMore2 = Utils.findRequiredViewAsType(source, R.id.beiyong2_qr_code, "field 'vCodeMore2'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WifiShareActivity target = this.target;
        // A second unbind fails fast instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vMainCode = null;
        target.vMore1 = null;
        target.vMore2 = null;
        target.vMoreTipTitle = null;
        target.vMoreTipContent = null;
        target.vCodeMore1 = null;
        target.vCodeMore2 = null;
    }
}
