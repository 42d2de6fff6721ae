package com.quavetia.app.transfer.enums;

public enum AuthType {
     /**
      * Two ways of authenticating: by device or by user.
      */
     device  // 设备认证
    ,user   // 用户认证
}
