package com.quavetia.app.base.utils;

/**
 * Light obfuscation of stored bytes, not encryption.
 */
public class SimpleSecret {

    /**
     * Inverts every bit in place; applying it twice restores the data.
     */
    public static void bitReverse(byte[] data) {
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) ~data[i];
        }
    }
}
