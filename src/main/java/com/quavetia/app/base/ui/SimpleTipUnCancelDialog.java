package com.quavetia.app.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavetia.app.base.R;

/**
 * Progress tip that neither Back nor a tap can close; the host dismisses it, or it closes itself
 * after ms when ms > 0. The text can be changed while it shows.
 */
public class SimpleTipUnCancelDialog extends ErrorMessageDialog {

    public static SimpleTipUnCancelDialog create(String tip, long ms) {
        SimpleTipUnCancelDialog fragment = new SimpleTipUnCancelDialog();
        fragment.setArguments(ErrorMessageDialog.create(tip, ms).getArguments());
        fragment.message = tip;
        return fragment;
    }

    /**
     * May come before the view exists: the text is kept (in the arguments too, so a recreated
     * dialog shows the latest) and shown in onViewCreated.
     */
    public void setTip(String tip) {
        this.message = tip;
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putString("message", tip);
        }
        View view = getView();
        if (view != null) {
            ((TextView) view.findViewById(R.id.error_message)).setText(tip);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_simple_tip_uncancel, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(null);
        view.setClickable(false);
    }
}
