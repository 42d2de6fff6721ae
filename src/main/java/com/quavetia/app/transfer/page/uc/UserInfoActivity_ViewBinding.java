/*
 * Connects UserInfoActivity's fields and its click handler to views found in source. Each field is
 * assigned through a required, typed lookup by id. The exit_layout view gets a listener that
 * forwards to onViewClick and is kept in a field, so unbind can detach that listener. unbind nulls
 * the target before clearing the fields, so calling it twice throws IllegalStateException.
 */
package com.quavetia.app.transfer.page.uc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class UserInfoActivity_ViewBinding implements Unbinder {
    public UserInfoActivity target;
    
    public View exitLayoutView;
    
    @UiThread
    public UserInfoActivity_ViewBinding(final UserInfoActivity target, View source) {
        this.target = target;
        
        target.vAvatarView = Utils.findRequiredViewAsType(source, R.id.user_avatar, "field 'vAvatarView'", ImageView.class);
        target.vNikeView = Utils.findRequiredViewAsType(source, R.id.nike_name, "field 'vNikeView'", TextView.class);
        
        target.vLoginName = Utils.findRequiredViewAsType(source, R.id.login_name, "field 'vLoginName'", TextView.class);
        target.vPassword = Utils.findRequiredViewAsType(source, R.id.login_password, "field 'vPassword'", TextView.class);
        target.vPhoneNumber = Utils.findRequiredViewAsType(source,
                R.id.phone_number, "field 'vPhoneNumber'", TextView.class);
        
        View view;
        
        view = Utils.findRequiredView(source, R.id.exit_layout, "method 'onViewClick'");
        this.exitLayoutView = view;
        // ButterKnife's DebouncingOnClickListener suppresses repeated clicks in quick succession,
        // so a fast double tap does not start logout twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClick(clickedView);
            }
        });
    }
    
    @Override
    @CallSuper
    public void unbind() {
        UserInfoActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
    
        target.vAvatarView = null;
        target.vNikeView = null;
    
        target.vLoginName = null;
        target.vPassword = null;
        target.vPhoneNumber = null;
        
        // Removing the listener drops the anonymous listener's reference to the activity, along
        // with the stored view.
        this.exitLayoutView.setOnClickListener(null);
        this.exitLayoutView = null;
    }
}
