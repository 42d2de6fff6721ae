/*
 * Shows import progress as a "current/total" line, optionally followed by a tip line, in a small
 * dialog that can't be cancelled until the import completes. It reads all state from a
 * `VModelProgress` scoped to the host activity, so whatever drives the import updates the same
 * instance the dialog observes. Progress changes rewrite the text, and a completion signal makes
 * the dialog cancelable. On dismiss it first calls the optional listener and then resets the
 * shared model for the next import.
 */
package com.quavetia.app.transfer.page.contact.input.frag;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.obmeza.app.clone.R;
import com.quavetia.app.transfer.page.contact.input.VModelProgress;

import java.util.Locale;

public class ImportProgressDialog extends DialogFragment {

	public TextView vTipView;
	public VModelProgress vModelProgress;
	public DialogInterface.OnDismissListener dismissListener;

	public static ImportProgressDialog create() {
		ImportProgressDialog frag = new ImportProgressDialog();
		Bundle arg = new Bundle();
		frag.setArguments(arg);
		return frag;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		// The model must be fetched here, before `onViewCreated` binds to it and before
		// `onDismiss` resets it; both read this field without a null check.
		super.onCreate(savedInstanceState);
		// 跟随Activity作用域
		vModelProgress = new ViewModelProvider(requireActivity())
				.get(VModelProgress.class);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
	                         @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_simple_message, container, false);
	}

	/**
	 * Returns this so it can be chained after `create()` before `show`.
	 */
	public ImportProgressDialog setOnDismiss(DialogInterface.OnDismissListener listener) {
		dismissListener = listener;
		return this;
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		// The listener runs before `reset()`, so it still sees the final progress values.
		if (dismissListener != null) {
			dismissListener.onDismiss(dialog);
		}
		// 关闭对话框时,复位状态
		vModelProgress.reset();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		bindModel();
	}

	public final void initView(View view) {
		vTipView = view.findViewById(R.id.dialog_tip);
	}

	public final void bindModel() {
		// Observing with the view lifecycle owner stops text updates once the view is destroyed.
		// For progress 3 with total 10 the text is "3/10", and a non-null tip is added on a second
		// line.
		vModelProgress.observeProgress(getViewLifecycleOwner(), new Observer<Integer>() {
			@Override
			public void onChanged(Integer integer) {
				// 更新Dialog显示的信息
				String value = String.format(Locale.CHINA, "%d/%d",
						integer,
						vModelProgress.total());
				String tip = vModelProgress.tip();
				if (tip != null) {
					value += "\n" + tip;
				}
				vTipView.setText(value);
			}
		});
		// This observer is owned by the fragment itself rather than its view, so it stays attached
		// as long as the fragment lives.
		vModelProgress.observeComplete(ImportProgressDialog.this, new Observer<Boolean>() {
			@Override
			public void onChanged(Boolean complete) {
				// The null check avoids a NullPointerException when the Boolean is unboxed.
				if (complete != null && complete) {
					// 设置对话框可关闭
					ImportProgressDialog.this.setCancelable(true);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		Dialog dialog = getDialog();
		Window window = null;
		if (dialog != null) {
			window = dialog.getWindow();
		}
		if (window != null) {
			// Wrap-content sizing with a transparent window background lets the inflated layout
			// define the dialog's visible shape; the dim is kept light at 0.1.
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = WindowManager.LayoutParams.WRAP_CONTENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setDimAmount(0.1f);
		}
		// Cancelability is reapplied on every resume from the model, so back press and outside
		// taps do nothing until the import is complete, including after the dialog is recreated.
		setCancelable(vModelProgress.isComplete());
	}

}
