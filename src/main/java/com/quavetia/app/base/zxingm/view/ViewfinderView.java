/*
 * Draws an animated scan line that first appears one second after the first draw. It slides down
 * through the middle third of the view, fading out as it nears the bottom, then restarts at the
 * top. onDraw schedules itself again every 15 ms, and the time elapsed since the previous draw
 * sets how far the line moves.
 */
package com.quavetia.app.base.zxingm.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.quavetia.app.base.R;

/**
 * 自定义扫描框（带动画效果）
 */
public final class ViewfinderView extends View {

    public static int MIDDLE_LINE_WIDTH;
    public Drawable scanLine;
    public float lineSpeed = 1 * 0.1f;
    public int slideTop;
    public long lastDrawTime = -1;
    public long firstDrawTime = -1;

    //构造方法初始化扫描线条
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        int dp1 = res.getDimensionPixelSize(R.dimen.dp1);
        // Speed is in pixels per millisecond: 0.1 dp per ms, so with 15 ms between frames the line
        // moves about 1.5 dp per frame.
        lineSpeed = 1 * 0.1f * dp1;
        MIDDLE_LINE_WIDTH = 15 * 2 * dp1;
        //渐变效果drawable
        scanLine = ResourcesCompat.getDrawable(res, R.drawable.scan_line_gradient, null);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (firstDrawTime < 0) {
            firstDrawTime = System.currentTimeMillis();
        }
        //延迟1s后绘制扫描线
        long threshold = 1000;
        if ((System.currentTimeMillis() - firstDrawTime) > threshold) {
            drawScanningLine(canvas);
        }
        //刷新界面，上一次更新后的 15ms 后开始绘制
        postInvalidateDelayed(15);
        lastDrawTime = System.currentTimeMillis();
    }

    //扫描线绘制
    public final void drawScanningLine(Canvas canvas) {
        // 移动速度（随着view的刷新而刷新）
        long period = System.currentTimeMillis() - lastDrawTime;
        float slide = lineSpeed * period;
        // 中间高度
        int top = getHeight() / 3;
        int bottom = getHeight() * 2 / 3;
        // 到底部重新开始
        slideTop += slide;
        if (slideTop >= bottom) slideTop = top;
        if (slideTop < top) slideTop = top;
        // 透明度随位置渐变
        float k = (bottom - slideTop) * 1.0f / (bottom - top);
        k = Math.min(Math.max(k, 0), 1);
        int alpha = (int) (k * 255);
        Rect frame = new Rect();
        frame.left = getWidth() / 10;
        frame.right = getWidth() * 9 / 10;
        frame.top = slideTop;
        frame.bottom = slideTop + MIDDLE_LINE_WIDTH;
        scanLine.setBounds(frame);
        scanLine.setAlpha(alpha);
        scanLine.draw(canvas);
    }
}
