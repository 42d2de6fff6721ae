package com.quavetia.app.transfer.busyness.transfer.bo;

/**
 * 文本消息
 */
public class MessageText extends TransferMessage {
}
