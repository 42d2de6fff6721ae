package com.quavetia.app.transfer.bo.file;

import lombok.Getter;
import lombok.Setter;

/**
 * One file of a file message; sent as JSON, so the field names are the wire format. path is the
 * sender's path, storePath the local copy once downloaded.
 * <p>
 * equals/hashCode stay Object's: downloads are keyed by the instance while storePath changes.
 */
@Getter
@Setter
public class FileInfo {

    private String path;
    private String name;
    private long size;
    private long timestamp;
    private String storePath;

}
