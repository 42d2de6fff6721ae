/*
 * Splits the spacing across each cell's left and right by column, so every column loses the same
 * total width. Vertical spacing goes above all rows but the first, or above the first row and
 * below every row when edges are included. The column is the adapter position modulo spanCount,
 * which matches the layout only while each item takes one span.
 */
package com.quavetia.app.matisse.internal.ui.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid with spanCount columns; includeEdge also spaces the
 * outer edges.
 */
public class MediaGridInset extends RecyclerView.ItemDecoration {

    private final int mSpanCount;
    private final int mSpacing;
    private final boolean mIncludeEdge;

    public MediaGridInset(int spanCount, int spacing, boolean includeEdge) {
        mSpanCount = spanCount;
        mSpacing = spacing;
        mIncludeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int column = position % mSpanCount;

        // Here each cell's left plus right totals spacing plus spacing/spanCount, e.g. 16 for
        // spacing 12 and span 3, so all cells shrink equally.
        if (mIncludeEdge) {
            // e.g. spacing 12, span 3: left/right are 12/4, 8/8, 4/12
            outRect.left = mSpacing - column * mSpacing / mSpanCount;
            outRect.right = (column + 1) * mSpacing / mSpanCount;
            if (position < mSpanCount) {
                outRect.top = mSpacing;
            }
            outRect.bottom = mSpacing;
        } else {
            // e.g. spacing 12, span 3: left/right are 0/8, 4/4, 8/0
            outRect.left = column * mSpacing / mSpanCount;
            outRect.right = mSpacing - (column + 1) * mSpacing / mSpanCount;
            // Without edges the first row gets no top inset, so spacing appears only between rows.
            if (position >= mSpanCount) {
                outRect.top = mSpacing;
            }
        }
    }
}
