package com.quavetia.app.transfer.db.extra;

import lombok.Data;

/**
 * Summary of a file message: how many files, their total size in bytes, and how many of them have
 * been downloaded here.
 */
@Data
public class FileSummary {
    private int count;
    private long totalSize;
    private int downloadCount;
}
