/*
 * Holds weak references to the host Activity and Fragment so a picker request does not keep them
 * alive. It starts a SelectionCreator through choose, and obtainResult reads the picked items back
 * from MatisseActivity.
 */
package com.quavetia.app.matisse;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.quavetia.app.matisse.internal.entity.Item;
import com.quavetia.app.matisse.ui.MatisseActivity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;

public final class Matisse {
    public final WeakReference<Activity> mContext;
    public final WeakReference<Fragment> mFragment;

    public Matisse(Fragment fragment) {
        // The activity is taken from the fragment once, here; it is null if the fragment is not
        // attached at that moment.
        this(fragment.getActivity(), fragment);
    }

    public Matisse(Activity activity, Fragment fragment) {
        mContext = new WeakReference<>(activity);
        mFragment = new WeakReference<>(fragment);
    }

    public static Matisse from(Fragment fragment) {
        return new Matisse(fragment);
    }

    public static List<Item> obtainResult() {
        return MatisseActivity.pickChooseResult();
    }

    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(this, mimeTypes, mediaTypeExclusive);
    }

    public Activity getActivity() {
        return mContext.get();
    }

    public Fragment getFragment() {
        // Either reference may have been cleared by the garbage collector, so both getters can
        // return null.
        return mFragment != null ? mFragment.get() : null;
    }
}
