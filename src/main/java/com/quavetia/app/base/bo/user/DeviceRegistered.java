/*
 * Mutable record of a device registration: a register ID, an info ID, a device identifier string
 * and the operating system type, each with a getter and setter.
 */
package com.quavetia.app.base.bo.user;

import com.quavetia.app.base.enums.OsType;

public final class DeviceRegistered {
    private long registerId;
    private long infoId;

    private String did;
    /**
     * Enum value; null until set.
     */
    private OsType osType;

    public long getRegisterId() {
        return registerId;
    }

    public void setRegisterId(long registerId) {
        this.registerId = registerId;
    }

    public long getInfoId() {
        return infoId;
    }

    public void setInfoId(long infoId) {
        this.infoId = infoId;
    }

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public OsType getOsType() {
        return osType;
    }

    public void setOsType(OsType osType) {
        this.osType = osType;
    }
}
