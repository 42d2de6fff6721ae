package com.quavetia.app.base.ui.viewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.LinearLayout;

/**
 * Horizontal row of the tabs; dividers come from the style that themeAttr points at, if the
 * theme sets one.
 */
public class IcsLinearLayout extends LinearLayout {
    /**
     * Sorted by attribute id, as obtainStyledAttributes requires.
     */
    public static final int[] LL = new int[]{
            android.R.attr.divider,
            android.R.attr.showDividers,
            android.R.attr.dividerPadding,
    };
    public static final int LL_DIVIDER = 0;
    public static final int LL_SHOW_DIVIDER = 1;
    public static final int LL_DIVIDER_PADDING = 2;

    public IcsLinearLayout(Context context, int themeAttr) {
        super(context);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(null, LL, themeAttr, 0);
        setDividerDrawable(a.getDrawable(LL_DIVIDER));
        setShowDividers(a.getInteger(LL_SHOW_DIVIDER, SHOW_DIVIDER_NONE));
        setDividerPadding(a.getDimensionPixelSize(LL_DIVIDER_PADDING, 0));
        a.recycle();
    }
}
