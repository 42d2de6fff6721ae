/*
 * Draws a row of titles and a red underline that slides between them as a pager scrolls, and turns
 * short taps into title indexes. setTitles measures each title and calls computeGap. When the
 * titles fit with 10dp gaps, the spare width is spread evenly with a gap at both ends; otherwise
 * gaps are a fixed 10dp and the row scrolls. setPagerIndex blends the underline's center and width
 * between two neighbouring titles, and draw and onTouchEvent both shift by computeXOffset so
 * drawing and hit-testing agree. The last pager position is kept so onSizeChanged can place the
 * underline again after the gaps change.
 */
package com.quavetia.app.transfer.page.sms.select;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.obmeza.app.clone.R;

import java.util.ArrayList;
import java.util.List;

public class UnderlineIndicatorView extends View {

    /**
     * Receives the tapped title index; while null, taps are swallowed without effect.
     */
    public IndicatorItemSelectLsn mItemTapLsn;

    /**
     * titles and titleWidth are parallel by index; titleWidth holds the pixel width titlePaint
     * measured for each title.
     */
    public final List<String> titles = new ArrayList<>();
    public final List<Float> titleWidth = new ArrayList<>();
    /**
     * Height of the bounds of all titles joined together, used to center every title on one shared
     * baseline.
     */
    public float textHeight;
    public final TextPaint titlePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);

    public final Paint underPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * True when the titles fit with a gap before the first and after the last; false means no
     * leading gap and a horizontally scrolling row.
     */
    public boolean hasSideGap = true;

    // 两个标题间的间距
    public float titleGap = 0f;

    // 当前需要选中的标题宽度
    public float focusWidth = 0f;

    // 指示器选中部分的偏移量
    public float focusOffset = 0f;

    public int underLineThick;

    /**
     * Pixel size of the dp1 dimension; text size, gaps and underline thickness are all multiples
     * of it.
     */
    public final int dp1 = getResources().getDimensionPixelSize(R.dimen.dp1);

    // 最近一次设置的页码和偏移量,尺寸变化后据此重算指示器位置
    public int pagerIndex = 0;
    public float pagerOffset = 0f;

    public UnderlineIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Two dp thick; the same amount is kept free at the bottom when placing the text.
        this.underLineThick = this.dp1 * 2;

        this.titlePaint.setTextSize(15 * this.dp1);
        // Centered alignment makes the x passed to drawText the title's center, which is why draw
        // adds half the width.
        this.titlePaint.setTextAlign(Paint.Align.CENTER);

        this.underPaint.setColor(Color.RED);
        this.underPaint.setStrokeWidth(underLineThick);
        this.underPaint.setStyle(Paint.Style.STROKE);
    }

    public void setOnItemSelectLsn(IndicatorItemSelectLsn lsn) {
        this.mItemTapLsn = lsn;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only a release within 500 ms of its press counts as a tap; longer presses are ignored.
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getEventTime() - event.getDownTime() < 500
        ) {

            // The row is drawn shifted left by computeXOffset, so the tap is shifted back to match.
            float tapX = event.getX() + computeXOffset();
            float zoneLeft = 0;
            for (int i = 0; i < this.titleWidth.size(); ++i) {

                // Each zone is a title plus one gap. With side gaps, zone 0 also takes the leading
                // gap, so a tap in a gap selects the title to its right. Without side gaps, zone 0
                // gets half a gap, so boundaries fall on gap midpoints: widths 40 and 60 with gap
                // 20 give zone 0 as [0,50) and zone 1 as [50,130), while title 1 is drawn from 60
                // to 120.
                float zoneWidth = this.titleWidth.get(i) + (i == 0 ? this.titleGap * (hasSideGap ? 1f : 0.5f) : this.titleGap);

                // A tap past the last zone, such as in the trailing side gap, matches nothing and
                // is dropped.
                if (tapX >= zoneLeft && tapX < zoneLeft + zoneWidth) {

                    this.onTitleTaped(i);
                    break;
                }

                zoneLeft += zoneWidth;
            }
        }
        // Consuming every event keeps the ACTION_DOWN claimed, so the ACTION_UP checked above is
        // delivered here.
        return true;
    }

    public final void onTitleTaped(int index) {

        if (this.mItemTapLsn != null) {
            this.mItemTapLsn.onItemSelected(index);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // getWidth is 0 before the first layout, so a gap computed in setTitles may be 0 until
        // this runs.
        computeGap();
        // The gaps have changed, so the underline is placed again for the last pager position.
        setPagerIndex(pagerIndex, pagerOffset);
    }

    public void setTitles(List<String> titles) {

        // Measuring all titles as one string gives every title the same height and so the same
        // vertical position.
        String totalTitles = TextUtils.join("", titles);
        Rect bound = new Rect();
        this.titlePaint.getTextBounds(totalTitles, 0, totalTitles.length(), bound);
        this.textHeight = bound.height();

        List<Float> temp = new ArrayList<>();
        for (int i = 0; i < titles.size(); ++i) {

            temp.add(titlePaint.measureText(titles.get(i)));
        }

        this.titles.clear();
        this.titleWidth.clear();
        this.titleWidth.addAll(temp);
        this.titles.addAll(titles);

        computeGap();

        // setTitles leaves focusWidth and focusOffset unchanged, so the underline moves only on
        // the next setPagerIndex.
        postInvalidate();
    }

    public final void computeGap() {

        int viewWidth = getWidth();
        int titleCount = this.titleWidth.size();

        if (viewWidth > 0 && titleCount > 0) {

            float totalTitleWidth = 0;
            for (int i = 0; i < titleCount; ++i) {
                totalTitleWidth += this.titleWidth.get(i);
            }

            // Example with dp1 = 3 and three titles totalling 200px: at a width of 360 the check
            // is 360 >= 200 + 4*30, so side gaps are on and the gap is (360-200)/4 = 40. At a
            // width of 300 the check fails and the gap is a fixed 30.
            hasSideGap = viewWidth >= totalTitleWidth + (titleCount + 1) * this.dp1 * 10;
            this.titleGap = hasSideGap
                    ? (viewWidth - totalTitleWidth) / (titleCount + 1)
                    : this.dp1 * 10;
        } else {
            this.titleGap = 0;
        }
    }

    public void setPagerIndex(int index, float offset) {
        this.pagerIndex = index;
        this.pagerOffset = offset;

        // Index and offset are stored before this return, so a later onSizeChanged can still apply
        // them.
        if (this.titleWidth.size() == 0) {
            return;
        }

        // Clamping means that on the last page start equals end, and any offset keeps the
        // underline on the last title.
        int start = Math.max(0, Math.min(this.titleWidth.size() - 1, index));
        int end = Math.max(0, Math.min(this.titleWidth.size() - 1, index + 1));

        // Linear blend of the two widths: widths 40 and 60 at offset 0.25 give 30 + 15 = 45.
        this.focusWidth = this.titleWidth.get(start) * (1 - offset) + this.titleWidth.get(end) * offset;

        float offStart = centerOfIndex(start, titleWidth, hasSideGap, titleGap);
        float offEnd = centerOfIndex(end, titleWidth, hasSideGap, titleGap);

        this.focusOffset = offStart + (offEnd - offStart) * offset;

        this.postInvalidate();
    }

    /**
     * The center is the widths before target, plus one gap per earlier title, plus a leading gap
     * with side gaps, plus half its own width. For widths 40 and 60, gap 20 and side gaps, index 1
     * gives 40 + 40 + 30 = 110, and title 1 is drawn from 80 to 140.
     */
    public static float centerOfIndex(int target, List<Float> titleWidth, boolean hasSideGap, float gap) {
        float targetLeft = 0;
        for (int i = 0; i < target; ++i) {
            targetLeft += titleWidth.get(i);
        }

        return targetLeft + gap * (hasSideGap ? target + 1 : target) + titleWidth.get(target) / 2;
    }

    public static float totalWidth(List<Float> titleWidth, float titleGap, boolean hasSideGap) {
        float totalWidth = 0f;
        for (Float width : titleWidth) {
            totalWidth += width;
        }

        // n+1 gaps with side gaps and n-1 without, matching the layout used in draw.
        return totalWidth + (titleWidth.size() + (hasSideGap ? 1 : -1)) * titleGap;
    }

    public final float computeXOffset() {

        if (hasSideGap) {
            return 0;
        }

        // The row stays put while the underline center is in the left half of the view; past that
        // it scrolls so the underline sits in the middle.
        float realOffX = focusOffset > getWidth() / 2.0 ? focusOffset - getWidth() / 2.0f : 0;

        // The cap stops the scroll where the row's right end meets the view's right edge.
        return Math.min(realOffX, totalWidth(this.titleWidth, this.titleGap, this.hasSideGap) - getWidth());
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        // Filled before translate so the background covers the whole view and not just the shifted
        // row.
        canvas.drawColor(0xffeeeeee);

        // focusOffset is in row coordinates, so the underline scrolls together with the titles
        // under this translation.
        canvas.translate(-computeXOffset(), 0);

        // Starts after one gap only with side gaps, matching the positions centerOfIndex computes.
        float left = hasSideGap ? this.titleGap : 0;
        float baseLine = getHeight() - underLineThick;
        // Gives (baseLine + textHeight) / 2, which centers the text box between the top and
        // baseLine. For a height of 48 and thickness 6, baseLine is 42; with textHeight 20 the
        // baseline is 31 and the text spans 11 to 31.
        float centerLine = baseLine - (baseLine - textHeight) / 2;

        for (int i = 0; i < this.titles.size(); ++i) {

            if (i >= this.titleWidth.size()) {
                continue;
            }

            float textWidth = titleWidth.get(i);

            canvas.drawText(this.titles.get(i), left + textWidth / 2, centerLine, this.titlePaint);

            left += textWidth + this.titleGap;
        }

        // The stroke is centered on the line, so placing it half a thickness above the bottom
        // keeps the whole bar inside the view.
        float height = getHeight() - (float) underLineThick / 2;
        float startX = this.focusOffset - this.focusWidth / 2;
        float endX = this.focusOffset + this.focusWidth / 2;

        canvas.drawLine(startX, height, endX, height, this.underPaint);
    }

}
