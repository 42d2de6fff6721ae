/*
 * Draws one square grid cell: a thumbnail, a GIF badge, and a duration label for videos.
 * preBindMedia must be called before bindMedia, because bindMedia reads the engine, resize value
 * and placeholder from the stored PreBindInfo. A tap on the thumbnail passes the bound media and
 * the stored position to the one registered OnMediaGridClickListener.
 */
package com.quavetia.app.transfer.page.media.gallary.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmeza.app.clone.R;
import com.quavetia.app.matisse.engine.ImageEngine;
import com.quavetia.app.matisse.internal.ui.widget.SquareFrameLayout;
import com.quavetia.app.transfer.bo.image.ImageData;

public class ImageGridItem extends SquareFrameLayout implements View.OnClickListener {

    public ImageView mThumbnail;
    public ImageView mGifTag;
    public TextView mVideoDuration;

    public ImageData mMedia;
    public PreBindInfo mPreBindInfo;

    public OnMediaGridClickListener mListener;

    public ImageGridItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        // Inflating with attach set to true puts the layout's children under this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.item_image_grid, this, true);
        mThumbnail = findViewById(R.id.media_thumbnail);
        mGifTag = findViewById(R.id.gif);
        mVideoDuration = findViewById(R.id.video_duration);
        // Only the thumbnail is clickable, so taps on the badge or the duration label are not
        // reported.
        mThumbnail.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            if (v == mThumbnail) {
                // The position comes from the PreBindInfo set at bind time, not from a lookup when
                // the tap happens.
                mListener.onThumbnailClicked(mMedia, mPreBindInfo.position);
            }
        }
    }


    public void preBindMedia(PreBindInfo info) {
        this.mPreBindInfo = info;
    }

    public void bindMedia(ImageData media) {
        mMedia = media;
        setGifTag();
        setImage();
        setVideoDuration();
    }

    public ImageData getMedia() {
        return mMedia;
    }

    public final void setGifTag() {
        boolean isGif = mMedia.isGif();
        mGifTag.setVisibility(isGif ? VISIBLE : GONE);
    }

    /**
     * GIFs load through loadGifThumbnail and everything else through loadThumbnail; both get the
     * same size, placeholder, target view and content URI.
     */
    public final void setImage() {
        if (mMedia.isGif()) {
            mPreBindInfo.engine.loadGifThumbnail(getContext(), mPreBindInfo.mResize, mPreBindInfo.mPlaceholder,
                    mThumbnail, mMedia.getContentUri());
        } else {
            mPreBindInfo.engine.loadThumbnail(getContext(), mPreBindInfo.mResize, mPreBindInfo.mPlaceholder,
                    mThumbnail, mMedia.getContentUri());
        }
    }


    public final void setVideoDuration() {
        if (mMedia.isVideo()) {
            mVideoDuration.setVisibility(VISIBLE);
            // The duration is divided by 1000 before formatting; for example, 125000 becomes 125
            // seconds, which formatElapsedTime shows as 02:05.
            mVideoDuration.setText(DateUtils.formatElapsedTime(mMedia.getDuration()/1000L));
        } else {
            mVideoDuration.setVisibility(GONE);
        }
    }



    public void setOnMediaGridClickListener(OnMediaGridClickListener listener) {
        this.mListener = listener;
    }


    public interface OnMediaGridClickListener {

        void onThumbnailClicked(ImageData item, int position);
    }

    /**
     * Per-bind settings supplied by the adapter: the load size, the placeholder, the position and
     * the image engine.
     */
    public static class PreBindInfo {
        public int mResize;
        public Drawable mPlaceholder;
        public final ImageEngine engine;
        public int position;

        public PreBindInfo(int resize, Drawable placeholder, int position, ImageEngine engine) {
            mResize = resize;
            mPlaceholder = placeholder;
            this.position = position;
            this.engine = engine;
        }

    }

}
