package com.quavetia.app.transfer.enums;

public enum PrivacyType {
     /**
      * Each constant is something the user can choose to make public.
      */
     userProfile  // 公开昵称/头像
    ,userId       // 公开用户ID
    ,useProgress   // 公开用户进度
    ,device       // 公开设备二维码
}
