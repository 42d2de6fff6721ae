/*
 * Dialog fragment with a title, a subtitle and two buttons whose texts come from a DialogInfo.
 * create stores the info as JSON in the fragment arguments, and onCreate reads it back, so the
 * texts survive the fragment being recreated. onViewCreated fills the views and wires both buttons
 * to the click listener, which receives BUTTON_POSITIVE or BUTTON_NEGATIVE. The listeners live
 * only in fields, so a recreated instance has none until they are set again.
 */
package com.quavetia.app.transfer.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.obmeza.app.clone.R;

import java.util.Objects;

public class YesOrNoDialog extends DialogFragment {

    public DialogInfo info;
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnClickListener clickListener;

    /**
     * Handler for the thread that ran onCreate, used to retry dismissRunner.
     */
    public Handler mainHandler;

    /**
     * Use this factory rather than the constructor: onCreate requires arguments and throws without
     * them.
     */
    public static YesOrNoDialog create(DialogInfo info) {

        Gson gson = new Gson();
        String infoJson = gson.toJson(info);

        Bundle arg = new Bundle();
        arg.putString("info", infoJson);

        YesOrNoDialog fragment = new YesOrNoDialog();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = Objects.requireNonNull(getArguments());
        String infoJson = arguments.getString("info");
        // A missing "info" string gives a null info, which onViewCreated answers by dismissing.
        info = new Gson().fromJson(infoJson, DialogInfo.class);

        mainHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_yes_or_no, container, false);
    }

    public YesOrNoDialog setOnClick(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without info there is nothing to show, so the dialog closes before any view is filled.
        if(info == null){
            dismiss();
            return;
        }

        TextView txt = view.findViewById(R.id.dialog_title);
        txt.setText(info.title);

        txt = view.findViewById(R.id.dialog_sub_title);
        txt.setText(info.subTitle);

        txt = view.findViewById(R.id.dialog_btn_sure);
        txt.setText(info.btnSure);
        // Neither button dismisses the dialog by itself; closing is left to the listener.
        txt.setOnClickListener(v -> {
            if(clickListener != null) clickListener
                    .onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        });

        txt = view.findViewById(R.id.dialog_btn_cancel);
        txt.setText(info.btnCancel);
        txt.setOnClickListener(v -> {
            if(clickListener != null) clickListener
                    .onClick(getDialog(), DialogInterface.BUTTON_NEGATIVE);
        });
    }

    /**
     * Dismisses only when the fragment state hasn't been saved, since dismissing after that isn't
     * allowed; otherwise it tries again every 1000 ms. onDestroy removes any pending retry.
     */
    public final Runnable dismissRunner = new Runnable() {
        @Override
        public void run() {
            if(!isStateSaved()){
                dismiss();
            }else{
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
        Dialog dialog = getDialog();
        // The dialog's window exists once the dialog is created, so sizing is applied here: wrap
        // content on both axes, a transparent background and a light 0.1 dim.
        Window window = dialog != null ? dialog.getWindow() : null;
        if(window != null){
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0.1F);
        }
    }

    /**
     * Plain holder serialised by Gson; its public fields become the JSON keys.
     */
    public static class DialogInfo {
        public String title;
        public String subTitle;
        public String btnSure;
        public String btnCancel;

        public DialogInfo(String title, String subTitle, String btnSure, String btnCancel) {
            this.title = title;
            this.subTitle = subTitle;
            this.btnSure = btnSure;
            this.btnCancel = btnCancel;
        }
    }
}
