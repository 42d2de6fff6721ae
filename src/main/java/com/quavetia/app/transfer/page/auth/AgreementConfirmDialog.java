/*
 * Shows an inflated two-button layout as a dialog fragment. Each button goes through onButton,
 * which reports a button code to the listener and then dismisses. onResume sizes the window to its
 * content over a transparent, lightly dimmed background.
 */
package com.quavetia.app.transfer.page.auth;

import android.app.Dialog;
import android.content.DialogInterface;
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

import com.obmeza.app.clone.R;

/**
 * Asks the user to accept 《付费会员服务协议》 before a purchase. Agree reports BUTTON_POSITIVE, the
 * other button BUTTON_NEGATIVE (the caller opens the agreement); either one closes the dialog.
 * The callback does not survive recreation and must be set again.
 */
public class AgreementConfirmDialog extends DialogFragment {

    /**
     * Public, and kept in neither arguments nor saved state, so after recreation it is null and a
     * tap only dismisses.
     */
    public DialogInterface.OnClickListener callback;

    public static AgreementConfirmDialog create() {
        return new AgreementConfirmDialog();
    }

    /**
     * Returns this, so create().setCallback(...) can be chained before show().
     */
    public AgreementConfirmDialog setCallback(DialogInterface.OnClickListener callback) {
        this.callback = callback;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_agreement_confirm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.agreement_btn_agree)
                .setOnClickListener(v -> onButton(DialogInterface.BUTTON_POSITIVE));
        view.findViewById(R.id.agreement_btn_read)
                .setOnClickListener(v -> onButton(DialogInterface.BUTTON_NEGATIVE));
    }

    private void onButton(int which) {
        if (callback != null) {
            // The listener runs before dismiss(), so it gets the dialog while that is still
            // showing.
            callback.onClick(getDialog(), which);
        }
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window exists only once the dialog is shown.
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // WRAP_CONTENT on both sides keeps the window the size of the inflated layout instead
            // of the default dialog width.
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            // Color 0 is fully transparent, so only the layout's own background shows, and 0.1
            // dims the screen behind it only slightly.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0.1F);
        }
    }
}
