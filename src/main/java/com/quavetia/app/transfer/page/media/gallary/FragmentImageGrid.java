/*
 * Shows the message's images as a three-column grid below a toolbar and a system-bar spacer. It
 * reads the image list from the activity-scoped VModelImageShow and feeds each update to the
 * adapter. Tapping a cell hands its adapter position to the view model's preview call, and the
 * activity reacts by stacking the preview fragment on top.
 */
package com.quavetia.app.transfer.page.media.gallary;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.ui.UiDesigner;
import com.quavetia.app.matisse.internal.ui.widget.MediaGridInset;
import com.quavetia.app.transfer.bo.image.ImageData;
import com.quavetia.app.transfer.page.media.gallary.adapter.ImageGridAdapter;

import java.util.List;

public class FragmentImageGrid extends Fragment {

    @BindView(R.id.image_grid)
    public RecyclerView vRecyclerView;

    @BindView(R.id.system_bar_padding)
    public FrameLayout vSystemPadding;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    public ImageGridAdapter adapter;

    public VModelImageShow vModelImageShow;

    public static FragmentImageGrid newInstance() {

        FragmentImageGrid fragment = new FragmentImageGrid();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_image_grid, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Scoped to the activity so it shares the instance the activity built with its factory.
        // Asked for here, once the activity's onCreate has built it: a fragment restored after
        // process death is created inside the activity's super.onCreate, before that.
        vModelImageShow = new ViewModelProvider(requireActivity())
                .get(VModelImageShow.class);

        initView(view);
        bindModel();
    }

    public final void initView(View view) {

        // Binds the @BindView fields; every step below uses them, so this must stay first.
        ButterKnife.bind(this, view);

        ViewGroup.LayoutParams params = vSystemPadding.getLayoutParams();
        // Sizes the spacer to the system bar height so the toolbar sits below the bar.
        params.height = UiDesigner.getSystemBarHeight();

        toolbar.setNavigationOnClickListener(v -> {
            // The listener can fire after the fragment is detached, in which case there is no
            // activity to finish and the click does nothing.
            Activity fa = getActivity();
            if (null == fa) {
                return;
            }
            fa.finish();
        });

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int spacing = getResources().getDimensionPixelSize(R.dimen.media_grid_spacing);
        // Cell width leaves room for four spacing gaps across three columns: a 1080 px width with
        // 4 px spacing gives (1080 - 16) / 3 = 354 px, integer division dropping the remainder.
        // The column count here, in the layout manager and in the inset decoration must change
        // together.
        int imageSize = (metrics.widthPixels - spacing * 2 * 2) / 3;
        adapter = new ImageGridAdapter(view.getContext(), imageSize);
        adapter.registerOnMediaClickListener(new ImageGridAdapter.OnMediaClickListener() {
            @Override
            public void onMediaClick(ImageData image, final int adapterPosition) {

                // Becomes the focus index that the preview pager opens at.
                vModelImageShow.preview(adapterPosition);
            }
        });

        vRecyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        vRecyclerView.setHasFixedSize(true);
        int space = getResources().getDimensionPixelSize(R.dimen.media_grid_spacing);
        vRecyclerView.addItemDecoration(new MediaGridInset(3, space, false));
        vRecyclerView.setAdapter(adapter);
    }

    public final void bindModel() {

        vModelImageShow.observeData(this, new Observer<List<ImageData>>() {
            @Override
            public void onChanged(List<ImageData> imageData) {

                // Called with the current list when the fragment starts and again on each post
                // from the view model; a failed load delivers null.
                adapter.setData(imageData);
            }
        });
    }

}
