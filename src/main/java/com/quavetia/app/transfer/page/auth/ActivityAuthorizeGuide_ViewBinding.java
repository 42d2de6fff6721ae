/*
 * Binds ActivityAuthorizeGuide's two auth-type layouts so that clicks on either go through a
 * debouncing listener to the activity's onViewClicked. The constructor keeps the views and
 * unbind() clears them.
 */
package com.quavetia.app.transfer.page.auth;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class ActivityAuthorizeGuide_ViewBinding implements Unbinder {
    public ActivityAuthorizeGuide target;

    public View authTypeUserLayoutView;

    public View authTypeDeviceLayoutView;

    public ActivityAuthorizeGuide_ViewBinding(final ActivityAuthorizeGuide target, View source) {
        this.target = target;

        View view;
        // A missing id makes findRequiredView throw, with the quoted text naming the binding in
        // the error.
        view = Utils.findRequiredView(source, R.id.auth_type_user_layout, "method 'onViewClicked'");
        authTypeUserLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
        view = Utils.findRequiredView(source, R.id.auth_type_device_layout, "method 'onViewClicked'");
        authTypeDeviceLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onViewClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        // unbind() may run only once, because target is nulled and a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;


        authTypeUserLayoutView.setOnClickListener(null);
        authTypeUserLayoutView = null;
        authTypeDeviceLayoutView.setOnClickListener(null);
        authTypeDeviceLayoutView = null;
    }
}
