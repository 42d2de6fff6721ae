/*
 * Binds UpdateActivity's views and routes taps on the download button to its onClick, then undoes
 * both in unbind. The button view is kept in downloadButtonView because unbind removes the
 * listener from it after the activity's own field has been cleared. unbind may run only once.
 */
package com.quavetia.app.transfer.page.update;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class UpdateActivity_ViewBinding implements Unbinder {
    public UpdateActivity target;

    /**
     * Held apart from target.btnDownload so the listener can still be removed after that field is
     * nulled.
     */
    public View downloadButtonView;

    @UiThread
    public UpdateActivity_ViewBinding(final UpdateActivity target, View source) {
        this.target = target;

        target.imgIcon = Utils.findRequiredViewAsType(source, R.id.img_icon, "field 'imgIcon'", ImageView.class);
        target.tvVersionName = Utils.findRequiredViewAsType(source, R.id.tv_version_name, "field 'tvVersionName'", TextView.class);
        target.tvUpdateInfo = Utils.findRequiredViewAsType(source, R.id.tv_update_info, "field 'tvUpdateInfo'", TextView.class);
        // The description names both the field and the method, so a missing button reports both in
        // the thrown error.
        View downloadView = Utils.findRequiredView(source, R.id.btn_download, "field 'btnDownload' and method 'onClick'");
        target.btnDownload = Utils.castView(downloadView, R.id.btn_download, "field 'btnDownload'", Button.class);
        downloadButtonView = downloadView;
        // The debouncing listener ignores rapid repeat taps; taps that get through still meet
        // onClick's own check for an active request.
        downloadView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
        target.tvUpdateText = Utils.findRequiredViewAsType(source, R.id.tv_update_text, "field 'tvUpdateText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        UpdateActivity target = this.target;
        // A second unbind fails fast instead of touching fields that are already cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.imgIcon = null;
        target.tvVersionName = null;
        target.tvUpdateInfo = null;
        target.btnDownload = null;
        target.progressBar = null;
        target.tvUpdateText = null;


        // Removing the listener means the view no longer reaches the activity through this
        // binding.
        downloadButtonView.setOnClickListener(null);
        downloadButtonView = null;

    }
}
