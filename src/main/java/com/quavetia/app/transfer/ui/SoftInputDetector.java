/*
 * Measures the soft keyboard height with an invisible popup that has zero width, full height, and
 * is set to resize for the input method. When the keyboard opens or closes, the popup is laid out
 * again. The layout listener then compares the visible frame's bottom with the largest bottom seen
 * so far and reports the difference. init must be called to show the popup; nothing is measured
 * before that.
 */
package com.quavetia.app.transfer.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.quavetia.app.base.utils.Logger;

public class SoftInputDetector extends PopupWindow {

    public final Activity activity;
    public final View popViewRoot;

    /**
     * The largest visible bottom seen, used as the keyboard-closed baseline; starting at 0 means
     * the first layout sets it.
     */
    public int heightMax = 0;
    public HeightListener listener;

    public SoftInputDetector(Activity activity) {
        super(activity);
        this.activity = activity;
        popViewRoot = new View(activity);
        setContentView(popViewRoot);

        popViewRoot.getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutLsn);

        setBackgroundDrawable(new ColorDrawable(0));
        setWidth(0);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
    }

    public SoftInputDetector init() {
        if (!isShowing()) {
            View decorView = activity.getWindow().getDecorView();
            // Showing is posted to the decor view rather than done here. A failed show is only
            // logged, which leaves the detector silent.
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        showAtLocation(decorView, 0, 0, 0);
                    } catch (Exception e) {
                        Logger.d("SoftInputDetector", "show detector fail.");
                    }
                }
            });
        }

        return this;
    }

    public SoftInputDetector setHeightListener(HeightListener listener) {
        this.listener = listener;
        return this;
    }

    public final ViewTreeObserver.OnGlobalLayoutListener layoutLsn = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            // 弹出的PopuWindow的布局跟屏幕一样高
            Rect rect = new Rect();
            popViewRoot.getWindowVisibleDisplayFrame(rect);

            // 记录可见区域底部的最大值
            if (rect.bottom > heightMax) {
                heightMax = rect.bottom;
            }

            // 获取软键盘的高度
            int keyboardHeight = heightMax - rect.bottom;

            // Called on every layout pass, even when the height is unchanged. Example: baseline
            // 2000 and visible bottom 1200 report 800; back at 2000 it reports 0.
            if (listener != null) {
                listener.onHeightChanged(keyboardHeight);
            }
        }
    };

    public interface HeightListener {
        void onHeightChanged(int height);
    }
}
