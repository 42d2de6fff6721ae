/*
 * Binds the two RecyclerView fields of `ActivitySelectFile` from the view tree and clears them on
 * unbind.
 */
package com.quavetia.app.transfer.page.file.select;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obmeza.app.clone.R;

public class ActivitySelectFile_ViewBinding implements Unbinder {
    public ActivitySelectFile target;

    public ActivitySelectFile_ViewBinding(ActivitySelectFile target, View source) {
        this.target = target;

        target.vPathView = Utils.findRequiredViewAsType(source, R.id.import_path_stack_container, "field 'vPathView'", RecyclerView.class);
        target.vFileList = Utils.findRequiredViewAsType(source, R.id.import_file_list, "field 'vFileList'", RecyclerView.class);
    }

    /**
     * Clearing `target` first makes a second call throw instead of silently doing nothing.
     */
    @Override
    public void unbind() {
        ActivitySelectFile target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.vPathView = null;
        target.vFileList = null;
    }
}
