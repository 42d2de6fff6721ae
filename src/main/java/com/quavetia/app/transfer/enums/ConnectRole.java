/*
 * Marks which side of a connection a device plays, the starter or the receiver.
 */
package com.quavetia.app.transfer.enums;

public enum ConnectRole {
     starter    // 发起者
    ,receiver   // 接收者
}
