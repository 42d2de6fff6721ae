/*
 * Same divider as RecycleViewDivider, except the bar is inset only on the left by dividerPadding
 * and runs to the list's right edge.
 */
package com.quavetia.app.transfer.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewDividerPadLeft extends RecyclerView.ItemDecoration {

    public final int dividerPadding;
    public final ColorDrawable divider;
    public final int dividerHeight;
    public final Rect mBounds = new Rect();


    public RecycleViewDividerPadLeft(int dividerColor, int dividerPadding) {
        // Height -1 is used when none is passed.
        this(dividerColor, dividerPadding, -1);
    }

    public RecycleViewDividerPadLeft(int dividerColor, int dividerPadding, int dividerHeight) {
        divider = new ColorDrawable(dividerColor);
        this.dividerPadding = dividerPadding;
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Reserves room for the bar below each item; onDraw fills it.
        outRect.set(0,0,0,dividerHeight);
    }

    @Override
    public void onDraw(@NonNull Canvas c,
                       @NonNull RecyclerView parent,
                       @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        final int right = parent.getWidth();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // The bounds include the bottom offset, and the translation keeps the bar with an
            // animating item. Example: bottom 120, translation 4.6 and height 1 give bottom 125
            // and top 124.
            parent.getDecoratedBoundsWithMargins(child, mBounds);

            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - dividerHeight;

            // The left edge is the padding and the right edge is the list's full width.
            divider.setBounds(dividerPadding, top, right, bottom);
            divider.draw(c);
        }
    }
}
