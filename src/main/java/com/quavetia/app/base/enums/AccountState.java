package com.quavetia.app.base.enums;

/**
 * Account state sent by the server as stateFlag; an unknown name is read as null.
 */
public enum AccountState {
     normal  // 正常
}
