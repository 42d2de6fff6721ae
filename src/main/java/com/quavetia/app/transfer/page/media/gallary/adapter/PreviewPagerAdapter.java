/*
 * Pages full-size previews, one fragment per ImageData in mItems, and tells an optional listener
 * each time ViewPager sets the primary page. Items are only ever appended, through addAll, which
 * also refreshes the pager.
 */
package com.quavetia.app.transfer.page.media.gallary.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.quavetia.app.transfer.bo.image.ImageData;
import com.quavetia.app.transfer.page.media.gallary.FragmentPreviewPageItem;

import java.util.ArrayList;
import java.util.List;

public class PreviewPagerAdapter extends FragmentPagerAdapter {

    public ArrayList<ImageData> mItems = new ArrayList<>();

    public OnPrimaryItemSetListener mListener;

    public PreviewPagerAdapter(FragmentManager fm, OnPrimaryItemSetListener listener) {
        // With this behavior only the visible page's fragment is resumed, and off-screen pages
        // stay at most started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.mListener = listener;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment from the item; FragmentPagerAdapter calls getItem only when it has
        // no fragment yet for that position.
        return FragmentPreviewPageItem.newInstance(mItems.get(position));
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager may call this more than once for the same page, so the listener can receive a
        // repeated position.
        if (mListener != null) {
            mListener.onPrimaryItemSet(position);
        }
    }

    public void addAll(List<ImageData> images) {
        mItems.addAll(images);
        notifyDataSetChanged();
    }

    public interface OnPrimaryItemSetListener {
        void onPrimaryItemSet(int position);
    }

}
