/*
 * Shows the message's images full screen in a pager stacked over the grid, with a page counter and
 * a back icon. It pages through the same list as the grid from the activity-scoped view model and
 * opens at the focus index that the grid click stored. Swiping writes the new page back as the
 * focus index, and the focus observer redraws the counter. Taps on a page come back through
 * onPreviewItemClick to fade the page info in or out. Back, by key or icon, clears the preview
 * flag so the activity removes this fragment.
 */
package com.quavetia.app.transfer.page.media.gallary;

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
import com.quavetia.app.transfer.page.media.gallary.adapter.PreviewPagerAdapter;
import com.quavetia.app.transfer.page.media.gallary.widget.PreviewViewPager;

import java.util.List;
import java.util.Locale;

public class FragmentImagePreview extends Fragment
        implements BackPressable, OnFragmentInteractionListener {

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

    public PreviewPagerAdapter mAdapter;

    public VModelImageShow vModelImageShow;

    /**
     * Runs for 100 ms; the listener set in initView copies its animated fraction, 0 to 1, straight
     * to the page info's alpha.
     */
    public final ValueAnimator hideAnimator = ValueAnimator.ofFloat(0, 1).setDuration(100);

    public static FragmentImagePreview newInstance() {

        FragmentImagePreview fragment = new FragmentImagePreview();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_image_preview, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Asked for once the activity has built it with its factory (see FragmentImageGrid).
        this.vModelImageShow = new ViewModelProvider(requireActivity())
                .get(VModelImageShow.class);

        initView(view);
        bindModel();
    }

    public final void initView(View view) {

        ButterKnife.bind(this, view);

        // The child fragment manager makes this fragment the parent of the page fragments the
        // adapter creates; FragmentPreviewPageItem.onAttach throws unless its parent implements
        // OnFragmentInteractionListener, which this class does.
        mAdapter = new PreviewPagerAdapter(getChildFragmentManager(), null);
        vPreviewViewPager.setAdapter(mAdapter);
        vPreviewViewPager.addOnPageChangeListener(pageChangeLsn);

        ViewGroup.LayoutParams params = vSystemBarPadding.getLayoutParams();
        params.height = UiDesigner.getSystemBarHeight();

        vBackIcon.setOnClickListener(v -> onBackPress());

        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                vPageInfo.setAlpha(animation.getAnimatedFraction());
            }
        });
    }

    public final void bindModel() {

        vModelImageShow.observeData(this, new Observer<List<ImageData>>() {
            @Override
            public void onChanged(List<ImageData> imageData) {

                mAdapter.addAll(imageData);
                // Jumps to the focus index, which preview() set to the tapped grid position before
                // raising the flag that created this fragment.
                vPreviewViewPager.setCurrentItem(vModelImageShow.getFocusIndex());
            }
        });
        vModelImageShow.observeFocusIndex(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer index) {

                // Redraws on every focus change, including those the pager causes itself through
                // onPageSelected.
                updatePageIndex();
            }
        });
    }

    public ViewPager.OnPageChangeListener pageChangeLsn = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // ignore
        }

        @Override
        public void onPageSelected(int position) {

            // Keeps the view model's focus in step with swipes, which in turn triggers the counter
            // redraw.
            vModelImageShow.setFocusIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // ignore
        }
    };

    public final void updatePageIndex() {

        // Focus is zero-based and the counter is one-based: focus 2 with 5 pages reads "3 / 5".
        int index = vModelImageShow.getFocusIndex() + 1;
        int count = mAdapter.getCount();
        vPageIndex.setText(String.format(Locale.CHINA,"%d / %d", index, count));
    }

    @Override
    public boolean onBackPress() {

        vModelImageShow.exitPreview();
        // Returning true tells the activity the back press is handled, so it does not finish; the
        // flag change then removes this fragment.
        return true;
    }

    @Override
    public void onPreviewItemClick() {

        // Alpha 0 means hidden, so start fades the info in from 0 to 1; any other alpha plays the
        // animation backwards from 1 to 0 and hides it.
        if (vPageInfo.getAlpha() == 0) {
            hideAnimator.start();
        }
        else {
            hideAnimator.reverse();
        }
    }

}
