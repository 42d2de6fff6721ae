package com.quavetia.app.transfer.busyness.store;

/**
 * 目前只保存小文件
 */
public interface PersistFileSystem {

    /**
     * 保存到持久存储，目前只保存小文件
     *
     * @param path 保存到哪个文件目录
     * @param data 要保存的内容
     * @return 是否保存成功
     */
    boolean store(String path, byte[] data);

    /**
     * 读取小文件的内容
     *
     * @param path 读取文件路径
     * @return 读取到的内容,如果读取不出来则是null
     */
    byte[] readLittleFile(String path);
}
