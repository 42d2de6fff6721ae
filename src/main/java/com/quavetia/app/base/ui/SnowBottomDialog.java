package com.quavetia.app.base.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.quavetia.app.base.R;

/**
 * Bottom sheet as a plain fragment, added by the host into a full-size container. The given
 * layout sits at the bottom over a dimmed page; a tap on the dim area or Back removes it.
 */
public class SnowBottomDialog extends Fragment implements BackPressable {

    public SnowBottomDialog(@LayoutRes int contentLayoutId) {
        super(contentLayoutId);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.base_bottom_dialog_dim));
        // Also keeps taps from reaching the page below.
        root.setOnClickListener(v -> onBackPress());
        if (content != null) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            int height = lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT;
            root.addView(content, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM));
            // Taps on the sheet itself do not close it.
            content.setClickable(true);
        }
        return root;
    }

    /**
     * Removes this fragment from its manager.
     *
     * @return always true: the back press is consumed
     */
    @Override
    public boolean onBackPress() {
        if (isAdded() && !isRemoving()) {
            getParentFragmentManager().beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
        return true;
    }
}
