/*
 * Binds UseGuideActivity's container field: the constructor finds item_list_container in source
 * and stores it on the activity. unbind clears that field once.
 */
package com.quavetia.app.transfer.page.uc;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class UseGuideActivity_ViewBinding implements Unbinder {
    public UseGuideActivity target;
    
    @UiThread
    public UseGuideActivity_ViewBinding(UseGuideActivity target, View source) {
        this.target = target;
        
        target.vItemListContainer = Utils.findRequiredViewAsType(source, R.id.item_list_container, "field 'vItemListContainer'",
                LinearLayout.class);
    }
    
    @Override
    @CallSuper
    public void unbind() {
        UseGuideActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target before clearing the field means a second unbind call throws
        // IllegalStateException.
        this.target = null;
        
        target.vItemListContainer = null;
    }
}
