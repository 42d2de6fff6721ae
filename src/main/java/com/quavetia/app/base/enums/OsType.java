package com.quavetia.app.base.enums;

/**
 * Operating system of a registered device.
 */
public enum OsType {
     android
    ,ios
}
