/*
 * Implements ImageEngine with Glide. Thumbnails are decoded as still bitmaps and cropped to fill a
 * square of the requested size. Full images are fitted inside the given bounds at high priority.
 */
package com.quavetia.app.matisse.engine.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.quavetia.app.matisse.engine.ImageEngine;

/**
 * {@link ImageEngine} implementation using Glide.
 */

public class GlideEngine implements ImageEngine {

    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder,
                              ImageView imageView, Uri uri) {
        // override(resize, resize) with centerCrop scales the image to cover the square and cuts
        // off the overflow. For example, a 400x200 image with resize 100 becomes 200x100 and is
        // trimmed to 100x100.
        Glide.with(context).asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                            .override(resize, resize)
                            .placeholder(placeholder)
                            .centerCrop())
                .into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder,
                                 ImageView imageView, Uri uri) {
        // asBitmap makes Glide decode only a still frame, so GIF thumbnails do not animate and
        // look the same as those from loadThumbnail.
        Glide.with(context).asBitmap()
                .load(uri)
                .apply(new RequestOptions()
                            .override(resize, resize)
                            .placeholder(placeholder)
                            .centerCrop())
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Without asBitmap or asGif, Glide picks the decoder from the content, so an animated GIF
        // can still play. fitCenter keeps the whole image visible within resizeX by resizeY.
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions()
                            .override(resizeX, resizeY)
                            .priority(Priority.HIGH)
                            .fitCenter())
                .into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView,
                             Uri uri) {
        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(new RequestOptions()
                            .override(resizeX, resizeY)
                            .priority(Priority.HIGH)
                            .fitCenter())
                .into(imageView);
    }

}
