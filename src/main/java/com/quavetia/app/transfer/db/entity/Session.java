/*
 * Plain entity for one remote device session, stored in the SESSION table by SessionDao;
 * SessionConnection reads sessionId, remoteIpLast as host and remotePort as port from it.
 */
package com.quavetia.app.transfer.db.entity;

public class Session {

    /**
     * Row key, null until the first insert; SessionDao.updateKeyAfterInsert fills it with the new
     * row id, and hasKey treats null as not yet stored.
     */
    private Long nonSenseId;
    /**
     * Unique in the table; SessionConnection sends it as the session header.
     */
    private String sessionId; // device indicate
    private String remoteName; // phone-huawei-xiaomiNote2,
    private String remoteDeviceBrand;
    private String remoteDeviceName;
    private String remoteDeviceModel;
    /**
     * This column is NOT NULL, like remotePort, remoteCode, localCode, localIpLast, createTime and
     * lastAccessTime, so all of them must be set before an insert; the other strings may stay
     * null.
     */
    private String remoteIpLast; // 192.168.1.101
    /**
     * Primitive, so it defaults to 0; OkHttp's HttpUrl.Builder in SessionConnection accepts only
     * ports 1 to 65535.
     */
    private int remotePort; // 8080
    private String remoteCode;
    private String localCode;
    private String localIpLast;
    private long createTime;
    private long lastAccessTime;

    public Long getNonSenseId() {
        return nonSenseId;
    }

    public void setNonSenseId(Long nonSenseId) {
        this.nonSenseId = nonSenseId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public String getRemoteDeviceBrand() {
        return remoteDeviceBrand;
    }

    public void setRemoteDeviceBrand(String remoteDeviceBrand) {
        this.remoteDeviceBrand = remoteDeviceBrand;
    }

    public String getRemoteDeviceName() {
        return remoteDeviceName;
    }

    public void setRemoteDeviceName(String remoteDeviceName) {
        this.remoteDeviceName = remoteDeviceName;
    }

    public String getRemoteDeviceModel() {
        return remoteDeviceModel;
    }

    public void setRemoteDeviceModel(String remoteDeviceModel) {
        this.remoteDeviceModel = remoteDeviceModel;
    }

    public String getRemoteIpLast() {
        return remoteIpLast;
    }

    public void setRemoteIpLast(String remoteIpLast) {
        this.remoteIpLast = remoteIpLast;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getRemoteCode() {
        return remoteCode;
    }

    public void setRemoteCode(String remoteCode) {
        this.remoteCode = remoteCode;
    }

    public String getLocalCode() {
        return localCode;
    }

    public void setLocalCode(String localCode) {
        this.localCode = localCode;
    }

    public String getLocalIpLast() {
        return localIpLast;
    }

    public void setLocalIpLast(String localIpLast) {
        this.localIpLast = localIpLast;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getLastAccessTime() {
        return lastAccessTime;
    }

    public void setLastAccessTime(long lastAccessTime) {
        this.lastAccessTime = lastAccessTime;
    }

}
