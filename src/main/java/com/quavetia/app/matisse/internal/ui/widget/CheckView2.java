/*
 * Draws a circle sized to the padded content box. Its fill switches between the theme's checked
 * colour and a fixed unchecked colour, a stroked ring goes on top, and a tick drawable is centred
 * inside when checked. setChecked stores the flag and invalidates, so onDraw repaints with the new
 * state.
 */
package com.quavetia.app.matisse.internal.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.quavetia.app.matisse.R;

/**
 * Round check mark: a bordered circle, filled with a white tick when checked. The colours come from
 * the theme attrs item_checkCircle_*, or the Zhihu colours when the theme has none.
 */
public class CheckView2 extends View {

    private static final int UNCHECKED_FILL = 0x33000000;

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mCheckedColor;
    private final Drawable mCheckDrawable;
    private boolean mChecked;

    public CheckView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The colours are looked up on the theme rather than on the layout attrs, so the theme the
        // activity applied decides them; each falls back to a resource colour when the attr is
        // absent.
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{
                R.attr.item_checkCircle_backgroundColor, R.attr.item_checkCircle_borderColor});
        mCheckedColor = ta.getColor(0,
                ResourcesCompat.getColor(getResources(), R.color.zhihu_item_checkCircle_backgroundColor, null));
        int borderColor = ta.getColor(1,
                ResourcesCompat.getColor(getResources(), R.color.zhihu_item_checkCircle_borderColor, null));
        ta.recycle();

        mFillPaint.setStyle(Paint.Style.FILL);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setColor(borderColor);
        // The border is 2 dp converted to pixels, e.g. 2 × density 3.0 = 6 px.
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mCheckDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_check_white_18dp, null);
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return mChecked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // Half the stroke is subtracted because the ring is centred on the radius, so it stays
        // inside the view; e.g. a 60 px box with a 6 px stroke gives radius 27.
        float radius = Math.min(width, height) / 2f - mBorderPaint.getStrokeWidth() / 2f;
        // Nothing is drawn when padding or the stroke leaves no room.
        if (radius <= 0) {
            return;
        }

        mFillPaint.setColor(mChecked ? mCheckedColor : UNCHECKED_FILL);
        // The fill goes down before the border so the ring stays visible over it.
        canvas.drawCircle(cx, cy, radius, mFillPaint);
        canvas.drawCircle(cx, cy, radius, mBorderPaint);

        if (mChecked && mCheckDrawable != null) {
            // The tick spans 60% of the radius on each side of the centre; e.g. radius 27 gives
            // half 16, a 32 px square.
            int half = (int) (radius * 0.6f);
            mCheckDrawable.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            mCheckDrawable.draw(canvas);
        }
    }
}
