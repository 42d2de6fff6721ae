/*
 * Lets the picker load thumbnails and full images through any image library. Thumbnails take one
 * square size and a placeholder, full images take a separate width and height, and GIFs have their
 * own methods.
 */
package com.quavetia.app.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Use your own image loading engine in the project by implementing this interface.
 */
public interface ImageEngine {

    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView,
                       Uri uri);

    void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView,
                          Uri uri);

    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);

    void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
}
