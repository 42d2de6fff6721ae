package com.quavetia.app.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.quavetia.app.base.R;

/**
 * A short tip that closes itself after ms (ms > 0); a tap or Back closes it earlier. It is the
 * error message dialog with the text in the plain colour.
 */
public class SimpleTipDialog extends ErrorMessageDialog {

    public static SimpleTipDialog create(String tip, long ms) {
        SimpleTipDialog fragment = new SimpleTipDialog();
        fragment.setArguments(ErrorMessageDialog.create(tip, ms).getArguments());
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView txt = view.findViewById(R.id.error_message);
        txt.setTextColor(ContextCompat.getColor(requireContext(), R.color.base_dialog_text));
    }
}
