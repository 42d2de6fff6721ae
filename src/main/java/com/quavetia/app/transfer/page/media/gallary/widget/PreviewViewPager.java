/*
 * A ViewPager that lets a zoomable ImageViewTouch page take horizontal drags it can still scroll,
 * so panning a zoomed image does not turn the page.
 */
package com.quavetia.app.transfer.page.media.gallary.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class PreviewViewPager extends ViewPager {

    public PreviewViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 图片自身可滚动时，优先交给图片处理滑动
     */
    @Override
    public boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof ImageViewTouch) {
            // Returning true tells ViewPager that the child can scroll by dx, so the pager does
            // not take the drag. If the image cannot scroll, the default child check decides.
            return ((ImageViewTouch) v).canScroll(dx) || super.canScroll(v, checkV, dx, x, y);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
