/*
 * Lists the kinds of message content and converts each kind to and from its constant name for
 * storage.
 */
package com.quavetia.app.transfer.enums;

/**
 * 发送消息类型
 * 视觉聊天相关内容，如 文本，联系人，图片，视频，应用程序
 * 都需要使用 落库可恢复的 Entity，故定义该类型
 */
public enum MessageType {

    text,           // 文本聊天
    contact,        // 联系人
    image,          // 图片
    video,          // 视频
    apks,           // APK
    file,           // 文件
    callLog,        // 通话记录
    ;

    public static class TypeConverter {
        public MessageType convertToEntityProperty(String databaseValue) {
            // Round-trips by name, so a stored row holds text such as "callLog". Renaming or
            // removing a constant makes valueOf throw on rows that hold the old name.
            return databaseValue == null ? null : MessageType.valueOf(databaseValue);
        }

        public String convertToDatabaseValue(MessageType entityProperty) {
            return entityProperty == null ? null : entityProperty.name();
        }

    }
}
