/*
 * Plain public-field holder pairing an authorization ID with device identification strings.
 */
package com.quavetia.app.transfer.bo;

public class DeviceAuthInfo {

    //授权唯一ID
    public long authId;

    public String deviceId;

    public String deviceBrand;

    public String deviceModel;


}
