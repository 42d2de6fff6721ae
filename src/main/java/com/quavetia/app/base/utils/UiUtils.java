package com.quavetia.app.base.utils;

import android.content.res.Resources;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class UiUtils {

    /**
     * Height of the system status bar in px, 0 if the system does not define it.
     */
    public static int getStateBarHeight(Resources resources) {
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }

    /**
     * ViewPager2 keeps its RecyclerView (the view that over-scrolls) as child 0.
     */
    public static void setPager2OverScroll(ViewPager2 pager, int overScrollMode) {
        View child = pager.getChildAt(0);
        if (child != null) {
            child.setOverScrollMode(overScrollMode);
        }
    }
}
