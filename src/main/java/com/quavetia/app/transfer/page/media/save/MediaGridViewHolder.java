/*
 * Shows one media item in the save grid. Items that already have a save path get a thumbnail; the
 * others get a type icon, size, name, duration and a check mark. The Factory inflates the cell
 * layout and passes itself as the Callback, together with its single GlideEngine, to each holder
 * it builds. bindData stores the item in data, which the click listeners read later to report taps
 * and check toggles back through the callback.
 */
package com.quavetia.app.transfer.page.media.save;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obmeza.app.clone.R;
import com.quavetia.app.matisse.engine.ImageEngine;
import com.quavetia.app.matisse.engine.impl.GlideEngine;
import com.quavetia.app.matisse.internal.ui.widget.CheckView2;
import com.quavetia.app.transfer.bo.image.ImageData;
import com.quavetia.app.transfer.ui.adapter.SimpleViewHolder;
import com.quavetia.app.transfer.utils.TextFormat;

public class MediaGridViewHolder extends SimpleViewHolder<ImageData> {

    /**
     * Shared by all holders built by one Factory.
     */
    public final ImageEngine engine;
    public final Callback callback;

    @BindView(R.id.save_image_info_layout)
    public RelativeLayout vInfoLayout;
    @BindView(R.id.saved_image)
    public AppCompatImageView vSavedImage;
    @BindView(R.id.show_video_duration)
    public TextView vVideoDuration;
    @BindView(R.id.media_type)
    public AppCompatImageView vMediaType;
    @BindView(R.id.media_size)
    public TextView vMediaSize;
    @BindView(R.id.video_duration)
    public TextView vVideoLength;
    @BindView(R.id.media_name)
    public TextView vMediaName;
    @BindView(R.id.media_select)
    public CheckView2 vCheckView;
    @BindView(R.id.check_layout)
    public FrameLayout vCheckLayout;

    /**
     * The last bound item. It is null until bindData runs, and the listeners skip clicks while it
     * is null.
     */
    public ImageData data;

    private MediaGridViewHolder(@NonNull View view, Callback callback, ImageEngine engine) {
        super(view);
        this.engine = engine;
        this.callback = callback;
        ButterKnife.bind(this, view);
        view.setOnClickListener(v -> {
            if (data != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION while the item is being
                // removed; the callback receives that value unchanged.
                callback.onClick(getAdapterPosition(), data);
            }
        });
        vCheckLayout.setOnClickListener(v -> {
            // Copied to a local, so the null check and the call use the same item.
            ImageData localData = data;
            // Items with a save path can't be toggled. This matches bindData, which updates the
            // check mark only for items without one.
            if (localData != null && TextUtils.isEmpty(localData.getSavePath())) {
                callback.onCheckToggle(getAdapterPosition(), localData);
            }
        });
    }

    @Override
    public void bindData(ImageData data) {
        this.data = data;
        // Saved branch: the thumbnail is loaded from the save path, the info block is hidden, and
        // the check mark is left as it was.
        if (!TextUtils.isEmpty(data.getSavePath())) {
            vSavedImage.setVisibility(View.VISIBLE);
            vInfoLayout.setVisibility(View.GONE);
            vVideoDuration.setVisibility(data.isVideo() ? View.VISIBLE : View.GONE);
            // Integer division by 1000 before formatTime, so 65500 becomes 65; for non-video items
            // the text is still set but stays hidden.
            vVideoDuration.setText(TextFormat.formatTime(data.getDuration() / 1000L));

            // The item view's current width and height are passed as the load size.
            engine.loadImage(itemView.getContext(),
                    itemView.getWidth(), itemView.getHeight(),
                    vSavedImage, Uri.parse(data.getSavePath()));
        } else {
            vSavedImage.setVisibility(View.GONE);
            vVideoDuration.setVisibility(View.GONE);
            vInfoLayout.setVisibility(View.VISIBLE);

            if (data.isVideo()) {
                vMediaType.setImageResource(R.drawable.ic_outline_videocam_24);
                vVideoLength.setVisibility(View.VISIBLE);
                vVideoLength.setText(TextFormat.formatTime(data.getDuration() / 1000L));
            } else {
                vMediaType.setImageResource(R.drawable.ic_outline_image_24);
                vVideoLength.setVisibility(View.GONE);
            }
            vMediaSize.setText(TextFormat.formatByteSize(data.getSize()));
            vMediaName.setText(data.getDisplayName());
            // Selection is read from the callback on every bind, so notifyItemChanged is enough to
            // refresh the check mark.
            boolean selected = callback.isSelected(data);
            vCheckView.setChecked(selected);
        }
    }

    /**
     * Positions passed here are the holder's adapter positions at click time.
     */
    public interface Callback {
        void onClick(int position, ImageData data);

        void onCheckToggle(int position, ImageData data);

        boolean isSelected(ImageData data);
    }

    /**
     * The subclass supplies the Callback methods, and createHolder hands this same object to every
     * holder it builds.
     */
    public abstract static class Factory implements SimpleViewHolder.HolderFactory<ImageData>, Callback {
        public final ImageEngine engine = new GlideEngine();

        @NonNull
        @Override
        public SimpleViewHolder<ImageData> createHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflating with the parent and attachToRoot false gives RecyclerView layout params
            // without attaching the view; RecyclerView attaches it itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_image_save_grid, parent, false);
            return new MediaGridViewHolder(view, this, engine);
        }
    }
}
