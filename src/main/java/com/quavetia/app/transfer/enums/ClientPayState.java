package com.quavetia.app.transfer.enums;

public enum ClientPayState {
     /**
      * Payment state on the client side.
      */
     paying  // 支付中
    ,payed   // 支付完成
    ,cancel  // 支付取消
}
