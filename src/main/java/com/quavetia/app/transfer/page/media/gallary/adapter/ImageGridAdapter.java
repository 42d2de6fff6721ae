/*
 * Feeds a RecyclerView grid of image thumbnails from a list the adapter owns, and routes taps back
 * out to one registered listener. setData replaces the whole list and refreshes every row. Each
 * bind first hands the cell a PreBindInfo holding the thumbnail size, the theme placeholder, the
 * position and the shared engine, and only then hands it the image. A thumbnail tap goes from the
 * cell to onThumbnailClicked and on to the OnMediaClickListener.
 */
package com.quavetia.app.transfer.page.media.gallary.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obmeza.app.clone.R;
import com.quavetia.app.matisse.engine.ImageEngine;
import com.quavetia.app.matisse.engine.impl.GlideEngine;
import com.quavetia.app.transfer.bo.image.ImageData;
import com.quavetia.app.transfer.page.media.gallary.widget.ImageGridItem;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ImageGridItem.OnMediaGridClickListener {

    /**
     * One engine instance is shared by every bound cell through PreBindInfo.
     */
    public final ImageEngine imageEngine = new GlideEngine();
    public OnMediaClickListener mOnMediaClickListener;

    public final List<ImageData> data = new ArrayList<>();

    public final int gridSize;
    public final Drawable mPlaceholder;

    public ImageGridAdapter(Context context, int gridSize) {
        this.gridSize = gridSize;
        // Reads the placeholder from the current theme's item_placeholder attribute. recycle must
        // come after getDrawable, because index 0 is no longer readable once the array is
        // released.
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{R.attr.item_placeholder});
        mPlaceholder = ta.getDrawable(0);
        ta.recycle();
    }

    /**
     * Copies the images into the adapter's own list, so later edits to the caller's list show up
     * only after another setData.
     */
    public void setData(List<ImageData> images) {
        data.clear();
        data.addAll(images);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_grid_widget, parent, false);
        return new MediaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaViewHolder mediaHolder = (MediaViewHolder) holder;
        ImageData image = data.get(position);
        // The cast truncates the scaled size; for example, a gridSize of 300 gives 255 (300 ×
        // 0.85).
        int size = (int) (gridSize * 0.85f);
        ImageGridItem.PreBindInfo preBindInfo = new ImageGridItem.PreBindInfo(size, mPlaceholder, position, imageEngine);
        // preBindMedia must come before bindMedia, because bindMedia loads the thumbnail with the
        // engine, size and placeholder stored here.
        mediaHolder.mMediaGrid.preBindMedia(preBindInfo);
        mediaHolder.mMediaGrid.bindMedia(image);
        // The listener is set again on every bind because holders are recycled between positions.
        mediaHolder.mMediaGrid.setOnMediaGridClickListener(this);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onThumbnailClicked(ImageData image, int position) {
        Log.d("ImageViewAdapter", "click ---> position:" + position);
        if (mOnMediaClickListener != null) {
            mOnMediaClickListener.onMediaClick(image, position);
        }
    }

    public void registerOnMediaClickListener(OnMediaClickListener listener) {
        this.mOnMediaClickListener = listener;
    }

    public interface OnMediaClickListener {
        void onMediaClick(ImageData image, int adapterPosition);
    }

    public static class MediaViewHolder extends RecyclerView.ViewHolder {

        public ImageGridItem mMediaGrid;

        public MediaViewHolder(@NonNull View itemView) {
            super(itemView);
            // This cast needs the root of image_grid_widget to be an ImageGridItem; any other root
            // throws ClassCastException when the holder is created.
            mMediaGrid = (ImageGridItem) itemView;
        }
    }

}
