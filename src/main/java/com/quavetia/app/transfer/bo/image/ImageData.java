/*
 * Holds a snapshot of one picked media item: from() copies the fields of a matisse Item, and a
 * save path can be attached afterwards. getContentUri turns the stored id into a MediaStore URI,
 * and the isImage, isGif and isVideo checks all delegate to MimeType on the stored MIME type.
 */
package com.quavetia.app.transfer.bo.image;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.MediaStore;

import com.quavetia.app.matisse.MimeType;
import com.quavetia.app.matisse.internal.entity.Item;

public class ImageData {

    private long id;
    private String mimeType;
    private long size;
    private String displayName;

    private String albumName;
    private long duration;
    /**
     * Not set by from(); stays null until setSavePath is called.
     */
    private String savePath;

    /**
     * Copies the values at call time, so later changes to the Item's fields do not show up here.
     */
    public static ImageData from(Item item){
        ImageData data = new ImageData();
        data.id = item.id;
        data.mimeType = item.mimeType;
        data.size = item.size;
        data.displayName = item.displayName;
        data.albumName = item.albumName;
        data.duration = item.duration;
        return data;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    /**
     * The collection is chosen by MIME type, with image checked before video; any other type falls
     * back to the generic external Files collection. For example, a video with id 42 gives the
     * external video URI with 42 appended.
     */
    public Uri getContentUri() {
        Uri contentUri = MediaStore.Files.getContentUri("external");
        if (isImage()) {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else if (isVideo()) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        return ContentUris.withAppendedId(contentUri, id);
    }

    public boolean isImage() {
        return MimeType.isImage(mimeType);
    }

    public boolean isGif() {
        return MimeType.isGif(mimeType);
    }

    public boolean isVideo() {
        return MimeType.isVideo(mimeType);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getAlbumName() {
        return albumName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
