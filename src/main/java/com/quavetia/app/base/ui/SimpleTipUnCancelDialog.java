package com.quavetia.app.base.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quavetia.app.base.R;

/**
 * Progress tip that neither Back nor a tap outside can close; the host dismisses it, or it closes
 * itself after ms when ms > 0. The text can be changed while it shows.
 */
public class SimpleTipUnCancelDialog extends DialogFragment {

    public String tip;
    public long autoDismissMs;
    public TextView vTip;
    public Handler mainHandler;

    public static SimpleTipUnCancelDialog create(String tip, long ms) {
        Bundle arg = new Bundle();
        arg.putString("tip", tip);
        arg.putLong("ms", ms);

        SimpleTipUnCancelDialog fragment = new SimpleTipUnCancelDialog();
        fragment.setArguments(arg);
        fragment.tip = tip;
        return fragment;
    }

    /**
     * May come before the view exists: the text is kept and shown in onViewCreated.
     */
    public void setTip(String tip) {
        this.tip = tip;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Kept in the arguments too, so a recreated dialog shows the latest text.
            arguments.putString("tip", tip);
        }
        if (vTip != null) {
            vTip.setText(tip);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(false);
        Bundle arguments = getArguments();
        if (arguments != null) {
            tip = arguments.getString("tip");
            autoDismissMs = arguments.getLong("ms", -1);
        }
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_simple_tip_uncancel, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        vTip = view.findViewById(R.id.uncancel_tip_message);
        vTip.setText(tip);
        if (autoDismissMs > 0) {
            mainHandler.postDelayed(dismissRunner, autoDismissMs);
        }
    }

    /**
     * Retries every second while state is saved, since dismiss then would throw.
     */
    public final Runnable dismissRunner = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }
            if (!isStateSaved()) {
                dismiss();
            } else {
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        vTip = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacks(dismissRunner);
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
