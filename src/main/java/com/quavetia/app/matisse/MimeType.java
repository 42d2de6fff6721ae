package com.quavetia.app.matisse;

import java.util.EnumSet;
import java.util.Set;

/**
 * The media types the picker can offer, by the MIME type MediaStore reports.
 */
public enum MimeType {

    // ============== images ==============
    JPEG("image/jpeg"),
    PNG("image/png"),
    GIF("image/gif"),
    BMP("image/x-ms-bmp", "image/bmp"),
    WEBP("image/webp"),

    // ============== videos ==============
    MPEG("video/mpeg"),
    MP4("video/mp4"),
    QUICKTIME("video/quicktime"),
    THREEGPP("video/3gpp"),
    THREEGPP2("video/3gpp2"),
    MKV("video/x-matroska"),
    WEBM("video/webm"),
    TS("video/mp2ts"),
    AVI("video/avi");

    private final String[] mMimeTypeNames;

    MimeType(String... mimeTypeNames) {
        mMimeTypeNames = mimeTypeNames;
    }

    /**
     * Every image and video type.
     */
    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }

    public static boolean isGif(String mimeType) {
        return mimeType != null && mimeType.equals(GIF.toString());
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    /**
     * True when the given MIME type is this type (any of its spellings).
     */
    public boolean checkType(String mimeType) {
        for (String name : mMimeTypeNames) {
            if (name.equalsIgnoreCase(mimeType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return mMimeTypeNames[0];
    }
}
