/*
 * Describes a published app release: version code and name, release notes, and the archive's URL,
 * size in bytes and MD5. Callers read it through getters only. noUpdate supplies an instance
 * carrying no release data.
 */
package com.quavetia.app.base.bo;

/**
 * 应用信息
 */
public class AppPublishInfo {
    /**
     * 应用ID
     */
    private String appId;
    /**
     * 版本code
     */
    private long verCode;
    /**
     * 版本名
     */
    private String verName;
    /**
     * 版本信息
     */
    private String verInfo;
    /**
     * 存档md5
     */
    private String archiveMd5;
    /**
     * 存档大小(字节)
     */
    private long archiveSize;
    /**
     * 存档链接
     */
    private String archiveUrl;
    /**
     * 发布标识
     */
    private int publishFlag = 0;

    /**
     * 无更新
     *
     * @return 空的发布信息
     */
    public static AppPublishInfo noUpdate() {
        // No field is assigned, so strings are null, verCode and archiveSize are 0, and
        // publishFlag keeps its initializer value 0.
        return new AppPublishInfo();
    }

    public String getAppId() {
        return appId;
    }

    public long getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    public String getVerInfo() {
        return verInfo;
    }

    public String getArchiveMd5() {
        return archiveMd5;
    }

    public long getArchiveSize() {
        return archiveSize;
    }

    public String getArchiveUrl() {
        return archiveUrl;
    }

    public int getPublishFlag() {
        return publishFlag;
    }
}
