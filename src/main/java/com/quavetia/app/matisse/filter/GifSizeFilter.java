/*
 * Picker filter that checks only GIF items: it reads the image bounds through the content resolver
 * and compares width, height and byte size with limits fixed at construction, returning a
 * localized error text or null.
 */
package com.quavetia.app.matisse.filter;

import android.content.Context;
import android.graphics.Point;

import com.quavetia.app.matisse.MimeType;
import com.quavetia.app.matisse.R;
import com.quavetia.app.matisse.internal.entity.Item;
import com.quavetia.app.transfer.utils.BitmapUtils;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Refuses GIFs smaller than minWidth x minHeight pixels or larger than maxSize bytes.
 */
public class GifSizeFilter extends Filter {

    private final int mMinWidth;
    private final int mMinHeight;
    private final int mMaxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        mMinWidth = minWidth;
        mMinHeight = minHeight;
        mMaxSize = maxSizeInBytes;
    }

    @Override
    protected Set<MimeType> constraintTypes() {
        return EnumSet.of(MimeType.GIF);
    }

    @Override
    public String filter(Context context, Item item) {
        if (!needFiltering(item)) {
            return null;
        }
        // An unreadable GIF has bounds 0 x 0 and is refused.
        Point size = BitmapUtils.getBitmapBound(context.getContentResolver(), item.getContentUri());
        // Failing any one limit refuses the item; a width or height equal to the minimum passes.
        if (size.x < mMinWidth || size.y < mMinHeight || item.size > mMaxSize) {
            // The byte limit is shown in MB with one decimal, e.g. 5242880 bytes gives "5.0";
            // Locale.US keeps the dot as decimal separator.
            String maxMb = String.format(Locale.US, "%.1f", mMaxSize / 1024f / 1024f);
            return context.getString(R.string.error_gif, mMinWidth, mMinHeight, maxMb);
        }
        return null;
    }
}
