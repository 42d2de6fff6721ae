package com.quavetia.app.transfer.busyness.transfer.codec;

/**
 * 数据包编码解码器
 */
public interface IDataCodec {

    /**
     * 按照约定密码对数据包加密
     * @param data 发送的数据
     * @param isFile 数据是否是文件
     * @return 加密后数据
     */
    byte[] encode(byte[] data, boolean isFile);

    /**
     * 对数据包解密
     * @param data 接收到的数据
     * @param isFile 数据是否是文件
     * @return 如果解码失败，返回null
     */
    byte[] decode(byte[] data, boolean isFile);
}
