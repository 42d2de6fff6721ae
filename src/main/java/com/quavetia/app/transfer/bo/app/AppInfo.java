package com.quavetia.app.transfer.bo.app;

import lombok.Data;

/**
 * One installed app offered in a transfer; sent as JSON, so the field names are the wire format.
 * The size is that of the base APK at sourceDir.
 */
@Data
public class AppInfo {

    private String appName;
    private String appPackage;
    private String vName;
    private long vCode;
    private String sourceDir;
    private long fileSize;

}
