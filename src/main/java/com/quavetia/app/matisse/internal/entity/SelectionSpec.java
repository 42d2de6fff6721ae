/*
 * Keeps the picker options in one static instance whose public fields callers set directly.
 * getCleanInstance swaps in a fresh instance with the defaults below, while getInstance hands out
 * whichever instance is current. The helper methods derive their answers from mimeTypeSet alone.
 */
package com.quavetia.app.matisse.internal.entity;

import android.content.pm.ActivityInfo;

import com.quavetia.app.matisse.MimeType;
import com.quavetia.app.matisse.R;
import com.quavetia.app.matisse.engine.ImageEngine;
import com.quavetia.app.matisse.engine.impl.GlideEngine;
import com.quavetia.app.matisse.filter.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The options of the current pick, written by SelectionCreator and read by MatisseActivity. Held
 * statically, because the engine and the filters cannot travel in an Intent.
 */
public final class SelectionSpec {

    /**
     * Replaced, not reset, by getCleanInstance, so an object that stored the earlier instance
     * keeps reading the old options.
     */
    private static SelectionSpec sInstance = new SelectionSpec();

    public Set<MimeType> mimeTypeSet = MimeType.ofAll();
    public boolean mediaTypeExclusive;
    public boolean showSingleMediaType;
    public int themeId = R.style.Matisse_Zhihu;
    public int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * The picker refuses a further check once this many items are picked; the default allows a
     * single pick.
     */
    public int maxSelectable = 1;
    public final List<Filter> filters = new ArrayList<>();
    public int spanCount = 3;
    public int gridExpectedSize;
    public float thumbnailScale = 0.5f;
    public ImageEngine imageEngine = new GlideEngine();
    public boolean showPreview = true;
    public boolean autoHideToolbar;

    private SelectionSpec() {
    }

    public static SelectionSpec getInstance() {
        return sInstance;
    }

    public static SelectionSpec getCleanInstance() {
        sInstance = new SelectionSpec();
        return sInstance;
    }

    /**
     * True only when every type in the set is an image; an empty set also yields true, since no
     * element fails the check.
     */
    public boolean onlyShowImages() {
        for (MimeType type : mimeTypeSet) {
            if (!MimeType.isImage(type.toString())) {
                return false;
            }
        }
        return true;
    }

    public boolean onlyShowVideos() {
        for (MimeType type : mimeTypeSet) {
            if (!MimeType.isVideo(type.toString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Accepts the MIME string as soon as any type in the set claims it; with an empty set nothing
     * is selectable.
     */
    public boolean isSelectableType(String mimeType) {
        for (MimeType type : mimeTypeSet) {
            if (type.checkType(mimeType)) {
                return true;
            }
        }
        return false;
    }
}
