/*
 * Shows the media list full-screen in a swipeable pager, with one child fragment per item, a
 * "current / total" label and a back icon. It shares the activity-scoped VModelMediaSave with the
 * grid. Data changes fill the pager and jump to the model's focus index, page swipes write the
 * focus index back, and focus-index changes refresh the label. The back press and the back icon
 * call exitPreview on the model, and taps on an item fade the page-info bar in or out.
 */
package com.quavetia.app.transfer.page.media.save;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.ui.BackPressable;
import com.quavetia.app.base.ui.UiDesigner;
import com.quavetia.app.matisse.listener.OnFragmentInteractionListener;
import com.quavetia.app.transfer.bo.image.ImageData;
import com.quavetia.app.transfer.page.media.gallary.widget.PreviewViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SaveMediaPreviewFragment extends Fragment implements BackPressable, OnFragmentInteractionListener {

    public static SaveMediaPreviewFragment newInstance() {
        SaveMediaPreviewFragment fragment = new SaveMediaPreviewFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.preview_pager)
    public PreviewViewPager vPreviewViewPager;

    @BindView(R.id.page_info)
    public RelativeLayout vPageInfo;
    @BindView(R.id.page_info_index)
    public TextView vPageIndex;

    @BindView(R.id.system_bar_padding)
    public View vSystemBarPadding;
    @BindView(R.id.navigation_back_icon)
    public View vBackIcon;

    /**
     * Runs from 0 to 1 in 100 ms; each frame copies the fraction into the page-info alpha, so
     * start fades the bar in and reverse fades it out.
     */
    public final ValueAnimator hideAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(100);

    /**
     * Created in initView; the observers and updatePageIndex read it, which is why bindModel is
     * called after initView.
     */
    public PagerAdapter mAdapter;

    public VModelMediaSave vModelMediaSave;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asked for once the activity has built it with its factory (see MediaGridFragment).
        vModelMediaSave = new ViewModelProvider(requireActivity()).get(VModelMediaSave.class);
        initView(view);

        bindModel();
    }

    public final void initView(View view) {
        ButterKnife.bind(this, view);

        mAdapter = new PagerAdapter();
        vPreviewViewPager.setAdapter(mAdapter);
        // Swipes are reported to pageChangeLsn, which writes the focus index to the model.
        vPreviewViewPager.addOnPageChangeListener(pageChangeLsn);

        vSystemBarPadding.getLayoutParams().height = UiDesigner.getSystemBarHeight();
        // The return value of onBackPress is ignored here.
        vBackIcon.setOnClickListener(v -> onBackPress());

        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                vPageInfo.setAlpha(animation.getAnimatedFraction());
            }
        });
    }

    public final void bindModel() {
        vModelMediaSave.observeData(this, new Observer<List<ImageData>>() {
            @Override
            public void onChanged(List<ImageData> imageData) {
                // addAll appends to the adapter's list, then the pager jumps to the focus index
                // held in the model.
                mAdapter.addAll(imageData);
                vPreviewViewPager.setCurrentItem(vModelMediaSave.getFocusIndex());
            }
        });
        // The label is refreshed only on focus-index changes, not on data changes.
        vModelMediaSave.observeFocusIndex(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {
                updatePageIndex();
            }
        });
    }

    public ViewPager.OnPageChangeListener pageChangeLsn = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swiping writes the new position into the shared model, and the focus-index observer
            // then updates the label.
            vModelMediaSave.setFocusIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public final void updatePageIndex() {
        int index = vModelMediaSave.getFocusIndex();
        int size = mAdapter.getCount();
        // The index is 0-based, so focus 0 with 5 pages reads "1 / 5".
        vPageIndex.setText(String.format(Locale.CHINA, "%d / %d", index + 1, size));
    }

    @Override
    public boolean onBackPress() {
        // Always returns true: the model decides how to leave the preview, so the press never goes
        // further.
        vModelMediaSave.exitPreview();
        return true;
    }

    @Override
    public void onPreviewItemClick() {
        // Exactly 0 alpha means hidden, so the bar fades in. Any other value, even mid-fade, runs
        // the animator backwards; a ValueAnimator reversed while idle plays from end to start, so
        // a tap while the bar is visible fades it out.
        if (vPageInfo.getAlpha() == 0) {
            hideAnimator.start();
        } else {
            hideAnimator.reverse();
        }
    }

    /**
     * Uses the child fragment manager, so the page fragments belong to this fragment.
     */
    public class PagerAdapter extends FragmentPagerAdapter {
        public ArrayList<ImageData> mItems = new ArrayList<>();

        public PagerAdapter() {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; its
            // neighbours go no further than started.
            super(getChildFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it holds no fragment for that position
            // yet, so an existing page keeps the item it was created with.
            return SaveMediaPreviewItemFragment.newInstance(mItems.get(position));
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        public void addAll(List<ImageData> items) {
            // Appends rather than replaces; notifyDataSetChanged lets the pager pick up the new
            // count.
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }

}
