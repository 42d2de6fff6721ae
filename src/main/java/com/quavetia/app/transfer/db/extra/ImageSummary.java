/*
 * Builds image and video counts and byte totals from a list of ImageData in one pass, splitting
 * items by isVideo.
 */
package com.quavetia.app.transfer.db.extra;

import com.quavetia.app.transfer.bo.image.ImageData;

import java.util.List;

public class ImageSummary {
    private int imgCount;
    private int videoCount;
    private long imgBytes;
    private long videoBytes;

    public static ImageSummary from(List<ImageData> imgData) {
        ImageSummary summary = new ImageSummary();
        // Each item lands in exactly one bucket. Two 100-byte images and one 500-byte video give
        // imgCount 2, imgBytes 200, videoCount 1 and videoBytes 500, and an empty list leaves
        // every total at zero.
        for (int i = 0; i < imgData.size(); i++) {
            ImageData data = imgData.get(i);
            if (data.isVideo()) {
                summary.videoCount++;
                summary.videoBytes += data.getSize();
            } else {
                summary.imgCount++;
                summary.imgBytes += data.getSize();
            }
        }
        return summary;
    }

    public int getImgCount() {
        return imgCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public long getImgBytes() {
        return imgBytes;
    }

    public long getVideoBytes() {
        return videoBytes;
    }
}
