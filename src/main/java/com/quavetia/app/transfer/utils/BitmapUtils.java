/*
 * Reads an image's pixel width and height from a content URI without decoding its pixels, and
 * returns them as a Point.
 */
package com.quavetia.app.transfer.utils;

import android.content.ContentResolver;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    public static Point getBitmapBound(ContentResolver resolver, Uri uri) {
        InputStream stream = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth
            // and outHeight, so large images cost no pixel memory.
            options.inJustDecodeBounds = true;

            stream = resolver.openInputStream(uri);
            BitmapFactory.decodeStream(stream, null, options);
            return new Point(options.outWidth, options.outHeight);

        } catch (FileNotFoundException e) {
            // A URI that cannot be opened gives a 0 by 0 point instead of an exception.
            return new Point(0, 0);

        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
