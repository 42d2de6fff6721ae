/*
 * Shows the media to be saved as a three-column grid, lets the user pick items and start a
 * download, and reports progress in the toolbar title and two bottom buttons. onViewCreated
 * fetches the activity-scoped VModelMediaSave and VModelSession; initView then binds the views and
 * builds the adapter, and bindModel subscribes to the model's data, selectable-set and download
 * LiveData. Item taps and check toggles come back through the MediaGridViewHolder.Factory
 * callbacks and go to the model, and after each change updateBottom recomputes the bottom bar.
 * While the model reports a download in progress, leaving, toggling and bottom-bar refreshes are
 * blocked, so the progress text stays on screen.
 */
package com.quavetia.app.transfer.page.media.save;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import butterknife.OnClick;

import com.obmeza.app.clone.R;
import com.quavetia.app.base.ui.BackPressable;
import com.quavetia.app.base.ui.ErrorMessageDialog;
import com.quavetia.app.base.ui.UiDesigner;
import com.quavetia.app.matisse.internal.ui.widget.MediaGridInset;
import com.quavetia.app.transfer.bo.image.ImageData;
import com.quavetia.app.transfer.page.session.VModelSession;
import com.quavetia.app.transfer.ui.adapter.SimpleAdapter;
import com.quavetia.app.transfer.utils.TextFormat;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MediaGridFragment extends Fragment implements BackPressable {

    /**
     * The bundle it attaches is empty; what the grid shows comes from the activity-scoped view
     * models fetched in onViewCreated.
     */
    public static MediaGridFragment newInstance() {
        MediaGridFragment fragment = new MediaGridFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.image_grid)
    public RecyclerView vRecyclerView;

    @BindView(R.id.system_bar_padding)
    public FrameLayout vSystemPadding;

    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.btn_select_all)
    public TextView vSelectAll;
    @BindView(R.id.btn_select_sure)
    public TextView vSelectSure;

    /**
     * Set in onViewCreated; the listeners, observers and onBackPress all read them, so none of
     * those may run before the view is created.
     */
    public VModelMediaSave vModelMediaSave;
    public VModelSession vModelSession;

    /**
     * Rebuilt on each initView and filled from the model's data LiveData in bindModel.
     */
    public SimpleAdapter<ImageData> adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_down_grid, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both view models are scoped to the activity, so the preview fragment sees the same
        // selection, data and focus index as this grid. They are asked for once the activity's
        // onCreate has built them with their factories: a fragment restored after process death
        // is created inside the activity's super.onCreate, before that.
        vModelMediaSave = new ViewModelProvider(requireActivity()).get(VModelMediaSave.class);
        vModelSession = new ViewModelProvider(requireActivity()).get(VModelSession.class);
        initView(view);
        bindModel();
    }

    /**
     * ButterKnife.bind must come first, because every line after it uses the bound view fields,
     * which are null until then.
     */
    public final void initView(View view) {
        ButterKnife.bind(this, view);
        // Pads the top by the system bar height, so the toolbar sits below the status bar.
        vSystemPadding.getLayoutParams().height = UiDesigner.getSystemBarHeight();

        // Follows the same rule as onBackPress: while downloading, a tip dialog is shown instead
        // of finishing; getActivity can be null once the fragment is detached, hence the check.
        toolbar.setNavigationOnClickListener(v -> {
            if (vModelMediaSave.isDownloading()) {
                ErrorMessageDialog.create("正在下载\n请在下载完成后再退出", -1L)
                        .show(getChildFragmentManager(), "tip");
            } else {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int margin = getResources().getDimensionPixelSize(R.dimen.media_grid_spacing);
        @SuppressWarnings("unused") int imageResize = (screenWidth - (margin * 2)) / 3;
        // The anonymous factory also acts as the holder callback: every MediaGridViewHolder it
        // creates reports taps and check toggles here, and asks isSelected while binding.
        adapter = new SimpleAdapter<>(new MediaGridViewHolder.Factory() {
            @Override
            public void onClick(int position, ImageData data) {
                // Only passes the position to the model; what happens next is decided there.
                vModelMediaSave.preview(position);
            }

            @Override
            public void onCheckToggle(int position, ImageData data) {
                // While downloading, a toggle only shows a short toast and leaves the selection
                // untouched.
                if (vModelMediaSave.isDownloading()) {
                    Toast.makeText(requireContext(), "下载中", Toast.LENGTH_SHORT).show();
                } else if (vModelMediaSave.toggleSelect(data)) {
                    adapter.notifyItemChanged(position);
                    updateBottom();
                }
            }

            @Override
            public boolean isSelected(ImageData data) {
                return vModelMediaSave.isSelected(data);
            }
        });
        // The span count 3 is passed again to MediaGridInset below; change both together.
        vRecyclerView.setLayoutManager(new GridLayoutManager(view.getContext(), 3));
        // Tells RecyclerView that adapter changes don't change its own size, so it can skip a full
        // relayout.
        vRecyclerView.setHasFixedSize(true);
        int spacing = getResources().getDimensionPixelSize(R.dimen.media_grid_spacing);
        vRecyclerView.addItemDecoration(
                new MediaGridInset(3, spacing, false));
        vRecyclerView.setAdapter(adapter);
    }

    public final void bindModel() {
        vModelMediaSave.observeData(this, new Observer<List<ImageData>>() {
            @Override
            public void onChanged(List<ImageData> imageData) {
                // Each new list replaces the adapter's content.
                adapter.setData(imageData);
            }
        });
        vModelMediaSave.observeSelectableChanged(getViewLifecycleOwner(), new Observer<Set<ImageData>>() {
            @Override
            public void onChanged(Set<ImageData> selectable) {
                // The title shows items no longer selectable over the total: with 10 items of
                // which 4 are still selectable, it reads "( 6/10 )".
                int total = vModelMediaSave.totalCount();
                int select = vModelMediaSave.countSelectable();
                toolbar.setTitle(String.format(Locale.CHINA, "保存 ( %d/%d )", total - select, total));
                updateBottom();
            }
        });

        vModelMediaSave.observeDownload(getViewLifecycleOwner(), new Observer<DownState<ImageData>>() {
            @Override
            public void onChanged(DownState<ImageData> progress) {
                // A non-null state drives the progress text; null falls back to the normal bottom
                // bar. Either way every cell is rebound, so each holder reads its item again.
                if (progress != null) {
                    updateDownloading(progress);
                } else {
                    updateBottom();
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick({R.id.btn_select_all, R.id.btn_select_sure})
    public void onClickView(View view) {
        // Both bottom buttons share this handler through the click listeners set in the binding.
        int id = view.getId();
        if (id == R.id.btn_select_all) {
            // toggleAll can change many items at once, so the whole grid is redrawn rather than
            // single cells.
            vModelMediaSave.toggleAll();
            adapter.notifyDataSetChanged();
            updateBottom();

        } else if (id == R.id.btn_select_sure) {
            // With nothing selected, a tip dialog is shown instead of starting a download.
            if (vModelMediaSave.countSelected() <= 0) {
                ErrorMessageDialog.create("请先选择图片或视频\n再点击下载", -1L)
                        .show(getChildFragmentManager(), "errorTip");
            } else {
                // Both buttons are disabled right after starting. updateBottom returns early while
                // downloading, so they stay disabled until updateDownloading re-enables the
                // select-all button on completion.
                vModelMediaSave.startDownload(requireContext().getContentResolver(), vModelSession);
                vSelectSure.setEnabled(false);
                vSelectAll.setEnabled(false);
            }
        }
    }

    /**
     * Enables and labels the two buttons from the selected and selectable counts. For example, 0
     * selectable shows the empty-list labels with both buttons disabled; 0 of 5 selected shows the
     * select-all label and "0/5"; 5 of 5 selected switches the first button to the cancel-all
     * string.
     */
    public final void updateBottom() {
        if (vModelMediaSave.isDownloading()) {
            // Returning early keeps the progress text written by updateDownloading from being
            // overwritten.
            return;
        }
        int selectedCount = vModelMediaSave.countSelected();
        int total = vModelMediaSave.countSelectable();

        vSelectSure.setEnabled(selectedCount > 0);
        vSelectAll.setEnabled(total > 0);

        if (total == 0) {
            vSelectAll.setText("暂无任务");
            vSelectSure.setText("下载列表为空");
        } else if (selectedCount == 0) {
            vSelectAll.setText("全选");
            vSelectSure.setText(String.format(Locale.CHINA, "选择下载图片 %d/%d", selectedCount, total));
        } else {
            // In this branch selectedCount is already above zero, so isAll turns only on
            // selectedCount >= total.
            boolean isAll = selectedCount > 0 && selectedCount >= total;
            vSelectAll.setText(getString(isAll ? R.string.select_all_cancel : R.string.select_all));
            vSelectSure.setText(String.format(Locale.CHINA, "已选择 %d/%d，点击下载", selectedCount, total));
        }
    }

    public final void updateDownloading(DownState<ImageData> progress) {
        // On completion the select-all button is re-enabled with a re-select label; until then it
        // shows the percentage and speed, so 512 of 2048 bytes reads "25.0%".
        if (progress.hasComplete()) {
            vSelectAll.setEnabled(true);
            vSelectAll.setText("重选");
        } else {
            // Multiplying by 100f makes the division floating point, so partial progress is not
            // truncated to 0.
            vSelectAll.setText(String.format(Locale.CHINA, "%.1f%%\n%s",
                    progress.getDownByte() * 100f / progress.totalByteSize,
                    progress.getSpeed()));
        }
        // The sure button shows the formatted total size and the succeeded/total counts, with a
        // second line for failures only when there are any.
        StringBuilder builder = new StringBuilder();
        builder.append("总计").append(TextFormat.formatByteSize(progress.totalByteSize))
                .append("，下载进度 ").append(progress.countSuccess())
                .append("/").append(progress.countTotal());
        if (progress.countFail() > 0) {
            builder.append("\n").append("下载失败 ").append(progress.countFail());
        }
        vSelectSure.setText(builder.toString());
    }

    @Override
    public boolean onBackPress() {
        // Returns true after showing the tip, so the press counts as handled here; false leaves
        // the press to the caller's normal back handling.
        if (vModelMediaSave.isDownloading()) {
            ErrorMessageDialog.create("正在下载\n请在下载完成后再退出", -1L)
                    .show(getChildFragmentManager(), "tip");
            return true;
        }
        return false;
    }
}
