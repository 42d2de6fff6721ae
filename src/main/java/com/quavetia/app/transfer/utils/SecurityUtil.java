package com.quavetia.app.transfer.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES and Base64 helpers shared by the peer codecs, stored sessions, message extras and the QR code.
 * A null key stands for the one fixed key built into the app, the same in every install.
 */
public class SecurityUtil {

    private static final String CIPHER = "AES/ECB/PKCS5Padding";

    private static final SecretKey APP_KEY =
            getKey("com.quavetia.app.transfer".getBytes(StandardCharsets.UTF_8));

    /**
     * Derives an AES-128 key from a password: the first 16 bytes of its SHA-256, so both peers
     * get the same key from the same code.
     */
    public static SecretKey getKey(byte[] password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(password);
            return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the cipher text, or null on failure
     */
    public static byte[] aesEncode(SecretKey key, byte[] data) {
        return aes(Cipher.ENCRYPT_MODE, key, data);
    }

    /**
     * @return the plain data, or null on a wrong key, bad padding or null input; never throws
     */
    public static byte[] aesDecode(SecretKey key, byte[] data) {
        return aes(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] aes(int mode, SecretKey key, byte[] data) {
        if (data == null) return null;
        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(mode, key == null ? APP_KEY : key);
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }

    public static String base64(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * @throws IllegalArgumentException if the text is not valid Base64
     */
    public static byte[] base64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
