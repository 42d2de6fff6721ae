package com.quavetia.app.matisse.filter;

import android.content.Context;

import com.quavetia.app.matisse.MimeType;
import com.quavetia.app.matisse.internal.entity.Item;

import java.util.Set;

/**
 * A rule every item must pass before the picker checks it.
 */
public abstract class Filter {

    /**
     * The types this filter looks at; items of other types always pass.
     */
    protected abstract Set<MimeType> constraintTypes();

    /**
     * Returns the message to show when the item may not be picked, or null when it may.
     */
    public abstract String filter(Context context, Item item);

    protected boolean needFiltering(Item item) {
        for (MimeType type : constraintTypes()) {
            if (type.checkType(item.mimeType)) {
                return true;
            }
        }
        return false;
    }
}
