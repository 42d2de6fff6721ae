/*
 * Item decoration that reserves dividerHeight pixels below every item and paints a solid color bar
 * into that gap, inset by dividerPadding on both left and right.
 */
package com.quavetia.app.transfer.ui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    public final int dividerPadding;
    public final ColorDrawable divider;
    public final int dividerHeight;
    public final Rect mBounds = new Rect();


    public RecycleViewDivider(int dividerColor, int dividerPadding) {
        // Height -1 is passed when none is given; the one-argument constructor also uses padding
        // 0.
        this(dividerColor, dividerPadding, -1);
    }

    public RecycleViewDivider(int dividerColor) {
        this(dividerColor, 0);
    }


    public RecycleViewDivider(int dividerColor, int dividerPadding, int dividerHeight) {
        divider = new ColorDrawable(dividerColor);
        this.dividerPadding = dividerPadding;
        this.dividerHeight = dividerHeight;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect,
                               @NonNull View view,
                               @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Only the bottom gets extra space, and onDraw paints into it.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(@NonNull Canvas c,
                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);

        final int left = dividerPadding;
        final int right = parent.getWidth() - dividerPadding;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // These bounds include the offset added in getItemOffsets, so the bar's bottom is the
            // bottom of that gap.
            parent.getDecoratedBoundsWithMargins(child, mBounds);

            // Adding the translation keeps the bar with its item while it animates. Example:
            // bounds bottom 300, translation 0 and height 2 give a bar from 298 to 300.
            final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
            final int top = bottom - dividerHeight;

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
