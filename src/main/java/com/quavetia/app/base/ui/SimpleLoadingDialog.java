package com.quavetia.app.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.quavetia.app.base.R;

/**
 * Loading spinner that cannot be cancelled. One instance may be shown again after a dismiss.
 * dismiss() may follow show() at once (e.g. from doFinally), before the show transaction has run:
 * it is then done as soon as the dialog starts. Dismissing a dialog that was never shown does
 * nothing.
 */
public class SimpleLoadingDialog extends DialogFragment {

    /**
     * show() was called and its transaction has not attached this fragment yet.
     */
    public boolean showPending = false;
    /**
     * dismiss() came while the show was pending; it is carried out in onStart.
     */
    public boolean dismissPending = false;

    public SimpleLoadingDialog() {
    }

    public static SimpleLoadingDialog create() {
        return new SimpleLoadingDialog();
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        if (showPending) {
            // Already on its way; a dismiss asked in between is void.
            dismissPending = false;
            return;
        }
        if (isAdded() && !isRemoving()) {
            return;
        }
        showPending = true;
        dismissPending = false;
        super.show(manager, tag);
    }

    @Override
    public void dismiss() {
        if (showPending) {
            dismissPending = true;
            return;
        }
        if (!isAdded()) {
            return;
        }
        if (isStateSaved()) {
            super.dismissAllowingStateLoss();
        } else {
            super.dismiss();
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        showPending = false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_simple_loading, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dismissPending) {
            dismissPending = false;
            dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window exists only once the dialog is shown: wrap the content, no frame, light dim.
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0.1F);
        }
    }
}
