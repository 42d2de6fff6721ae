package com.quavetia.app.matisse;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.quavetia.app.matisse.engine.ImageEngine;
import com.quavetia.app.matisse.filter.Filter;
import com.quavetia.app.matisse.internal.entity.SelectionSpec;
import com.quavetia.app.matisse.ui.MatisseActivity;

import java.util.Set;

/**
 * Builder of the picker options; each call writes into a fresh SelectionSpec, forResult starts
 * the picker.
 */
public final class SelectionCreator {

    private final Matisse mMatisse;
    private final SelectionSpec mSpec;

    /**
     * mediaTypeExclusive forbids picking images and videos together.
     */
    public SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        mMatisse = matisse;
        mSpec = SelectionSpec.getCleanInstance();
        mSpec.mimeTypeSet = mimeTypes;
        mSpec.mediaTypeExclusive = mediaTypeExclusive;
    }

    public SelectionCreator theme(int themeId) {
        mSpec.themeId = themeId;
        return this;
    }

    public SelectionCreator maxSelectable(int maxSelectable) {
        mSpec.maxSelectable = maxSelectable;
        return this;
    }

    public SelectionCreator addFilter(Filter filter) {
        mSpec.filters.add(filter);
        return this;
    }

    /**
     * The column count follows from this cell width in px and the screen width.
     */
    public SelectionCreator gridExpectedSize(int size) {
        mSpec.gridExpectedSize = size;
        return this;
    }

    /**
     * One of the ActivityInfo.SCREEN_ORIENTATION_* values.
     */
    public SelectionCreator restrictOrientation(int orientation) {
        mSpec.orientation = orientation;
        return this;
    }

    /**
     * Thumbnails load at this fraction of the cell size.
     */
    public SelectionCreator thumbnailScale(float scale) {
        mSpec.thumbnailScale = scale;
        return this;
    }

    public SelectionCreator imageEngine(ImageEngine imageEngine) {
        mSpec.imageEngine = imageEngine;
        return this;
    }

    /**
     * Whether tapping a thumbnail opens the preview pager (otherwise it toggles the check).
     */
    public SelectionCreator showPreview(boolean showPreview) {
        mSpec.showPreview = showPreview;
        return this;
    }

    /**
     * When the chosen types are only images or only videos, the grid shows only that kind.
     */
    public SelectionCreator showSingleMediaType(boolean showSingleMediaType) {
        mSpec.showSingleMediaType = showSingleMediaType;
        return this;
    }

    /**
     * Whether a single tap in the preview hides and shows its bars.
     */
    public SelectionCreator autoHideToolbarOnSingleTap(boolean autoHide) {
        mSpec.autoHideToolbar = autoHide;
        return this;
    }

    /**
     * Starts the picker through the fragment when there is one, so the result reaches the
     * fragment's onActivityResult; read the picked items with Matisse.obtainResult().
     */
    public void forResult(int requestCode) {
        Activity activity = mMatisse.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MatisseActivity.class);
        Fragment fragment = mMatisse.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
