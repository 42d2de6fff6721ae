/*
 * Shows one message in a dialog. create puts the text and delay in the fragment arguments, so a
 * recreated instance reads them again in onCreate. onViewCreated fills the text and starts the
 * timer. Both the timer and a tap close the dialog through dismissRunner. onDestroyView marks
 * teardown so that onDismiss can tell it apart from a real close, and onDestroy drops any pending
 * timer.
 */
package com.quavetia.app.base.ui;

import android.app.Dialog;
import android.content.DialogInterface;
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
 * Error message dialog. The text may hold line breaks. With ms > 0 it closes itself after ms;
 * a tap or Back closes it at any time. The dismiss listener runs on every close, but not when
 * the host tears the dialog down (it is not kept across recreation).
 */
public class ErrorMessageDialog extends DialogFragment {

    public String message;
    public long autoDismissMs;
    public DialogInterface.OnDismissListener dismissListener;
    public Handler mainHandler;
    /**
     * Set while onDestroyView runs, when DialogFragment reports a dismiss that is no close.
     */
    public boolean tearingDown = false;

    /**
     * The values go in the arguments rather than in fields so that they survive a recreate; the
     * listener passed to setOnDismiss lives only in a field and does not.
     */
    public static ErrorMessageDialog create(String message, long ms) {
        Bundle arg = new Bundle();
        arg.putString("message", message);
        arg.putLong("ms", ms);

        ErrorMessageDialog fragment = new ErrorMessageDialog();
        fragment.setArguments(arg);
        return fragment;
    }

    public ErrorMessageDialog setOnDismiss(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        Bundle arguments = getArguments();
        if (arguments != null) {
            message = arguments.getString("message");
            // A missing "ms" becomes -1, which, like 0, turns off the auto-close.
            autoDismissMs = arguments.getLong("ms", -1);
        }
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_error_message, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView txt = view.findViewById(R.id.error_message);
        txt.setText(message);
        // A tap goes through the same runner as the timer, so a tap that comes after the state is
        // saved is retried too.
        view.setOnClickListener(v -> dismissRunner.run());
        if (autoDismissMs > 0) {
            mainHandler.postDelayed(dismissRunner, autoDismissMs);
        }
    }

    public final Runnable dismissRunner = new Runnable() {
        @Override
        public void run() {
            if (!isAdded()) {
                return;
            }
            // Calling dismiss() after the state is saved would throw, so the runner tries again
            // every second. For example, a 3000 ms timer that fires while the app is in the
            // background tries again at 4000 ms, then 5000 ms, until the host resumes or the
            // fragment is no longer added.
            if (!isStateSaved()) {
                dismiss();
            } else {
                mainHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null && !tearingDown) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public void onDestroyView() {
        // The flag is true only while super.onDestroyView runs, when DialogFragment closes the
        // dialog as part of teardown; onDismiss then skips the listener.
        tearingDown = true;
        super.onDestroyView();
        tearingDown = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a pending timer or retry, so that neither runs after the fragment is destroyed.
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
            // A transparent background removes the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0.1F);
        }
    }
}
