/*
 * Holds a DeviceInfoAndroid field; the class exposes no public members.
 */
package com.quavetia.app.transfer.bo;

import com.quavetia.app.base.bo.user.DeviceInfoAndroid;

public class AuthCode {

    private DeviceInfoAndroid deviceInfo;



    private static void parse() {

    }

}
