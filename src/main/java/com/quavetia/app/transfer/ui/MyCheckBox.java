/*
 * Draws a round check box: a circle outline in the primary color, plus a check mark while the view
 * is selected.
 */
package com.quavetia.app.transfer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.obmeza.app.clone.R;

public class MyCheckBox extends View {

    public final Paint mPaint;
    public final Path selectedFlag;
    public final int strokeWidth;

    public MyCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);


        selectedFlag = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(getResources().getColor(R.color.colorPrimary));

        // Twice the R.dimen.dp1 pixel size. Subtracting it from the view size keeps the stroke
        // inside the bounds.
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.dp1) * 2;
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setStyle(Paint.Style.STROKE);

    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Redraws so the check mark follows the new state.
        postInvalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int size = Math.min(w - strokeWidth, h - strokeWidth);
        float halfSize = size / 2f;

        // The path is built around the view's center, because onDraw translates the canvas there.
        // Example: a 50 × 50 view with a 4 px stroke gives size 46 and halfSize 23. The mark
        // starts at (-11.5, about 0.96), moves by (7.67, 7.67), then by (15.33, -15.33).
        selectedFlag.reset();
        selectedFlag.moveTo(-halfSize / 2, halfSize / 24);
        selectedFlag.rLineTo(halfSize / 3, halfSize / 3);
        selectedFlag.rLineTo(2 * halfSize / 3, -2 * halfSize / 3);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth() - strokeWidth, getHeight() - strokeWidth);
        canvas.save();
        canvas.translate(getWidth() / 2f, getHeight() / 2f);

        canvas.drawCircle(0, 0, size / 2f, mPaint);
        if (isSelected()) {
            canvas.drawPath(selectedFlag, mPaint);
        }
        canvas.restore();
    }
}
