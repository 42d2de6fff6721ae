/*
 * Gives a sent message's delivery state, with display text for each state, and converts the state
 * to and from its constant name for storage.
 */
package com.quavetia.app.transfer.enums;

public enum MessageState {

    sending("发送中"),  // 发送中
    sendFail("发送失败，点击重试"),  // 发送失败
    sendSuccess("发送成功");    // 发送成功

    public final String desc;

    MessageState(String desc) {
        this.desc = desc;
    }

    public static class StateConverter{
        public MessageState convertToEntityProperty(String databaseValue) {
            // valueOf throws for a name that matches no constant, so renaming a constant breaks
            // reading rows stored under the old name.
            return databaseValue == null ? null : MessageState.valueOf(databaseValue);
        }

        public String convertToDatabaseValue(MessageState entityProperty) {
            return entityProperty == null ? null : entityProperty.name();
        }
    }

}
