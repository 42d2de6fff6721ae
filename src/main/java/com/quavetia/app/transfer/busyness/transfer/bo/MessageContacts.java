package com.quavetia.app.transfer.busyness.transfer.bo;

/**
 * 通讯录
 */
public class MessageContacts extends TransferMessage {
}
