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
 * A short tip that closes itself after ms (ms > 0); a tap or Back closes it earlier.
 */
public class SimpleTipDialog extends DialogFragment {

    public String tip;
    public long autoDismissMs;
    public Handler mainHandler;

    public static SimpleTipDialog create(String tip, long ms) {
        Bundle arg = new Bundle();
        arg.putString("tip", tip);
        arg.putLong("ms", ms);

        SimpleTipDialog fragment = new SimpleTipDialog();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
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
        return inflater.inflate(R.layout.dialog_simple_tip, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView txt = view.findViewById(R.id.simple_tip_message);
        txt.setText(tip);
        view.setOnClickListener(v -> dismissRunner.run());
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
