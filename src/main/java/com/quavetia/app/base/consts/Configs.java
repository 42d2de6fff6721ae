/*
 * Static app configuration plus payload decryption. init stores a ConfigParam that the logo and
 * Alipay getters read, and setUserContractUrl fills three document URLs. A static block parses a
 * bundled RSA public key once at class load, and decrypt uses it to turn a Base64 string into
 * plain bytes block by block.
 */
package com.quavetia.app.base.consts;

import android.app.Application;
import android.util.Base64;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okio.Buffer;

public class Configs {
    public static ConfigParam configParam;

    /**
     * Must run before getLogoForLoginPage or getAlipayAppId, which read configParam without a null
     * check; only the ConfigParam is kept.
     */
    public static void init(Application app, ConfigParam configParam) {
        Configs.configParam = configParam;
    }

    /**
     * These URLs stay null until setUserContractUrl is called.
     */
    public static String userPrivacyUrl = null;
    /**
     * Registration agreement URL.
     */
    public static String userAgreeUrl = null;// 注册协议
    public static String userVipUrl = null;// 用户VIP

    /**
     * Parameter order is agreement, privacy, VIP, unlike the field declaration order, so callers
     * must match it.
     */
    public static void setUserContractUrl(String userAgreeUrl, String userPrivacyUrl, String userVipUrl) {
        Configs.userAgreeUrl = userAgreeUrl;
        Configs.userPrivacyUrl = userPrivacyUrl;
        Configs.userVipUrl = userVipUrl;
    }

    public static int getLogoForLoginPage() {
        return configParam.logoResForLoginPage;
    }

    public static String getAlipayAppId() {
        return configParam.alipayAppId;
    }

    public static String getPrivacyUrl() {
        return userPrivacyUrl;
    }

    public static String getUserAgreementUrl() {
        return userAgreeUrl;
    }

    public static String getUserVipUrl() {
        return userVipUrl;
    }

    /**
     * Null if parsing fails, since tmp keeps its null start value.
     */
    public final static PublicKey keyClient;

    public final static int keySize = 1024;
    /**
     * Largest ciphertext block: a 1024-bit key / 8 = 128 bytes.
     */
    public final static int decryptSegSize = keySize/8;
    static {
        // A temporary is used because a static final field must be assigned exactly once, after
        // the try.
        PublicKey tmp = null;
        try {
            final byte[] keyBytes = Base64.decode("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDnL9dp4aprFahQ993KSRCVcdfu+HKD8e+6Jr2MptUFQm+46O4Y3fcCwd7mqS3OO9FE90lLk5e/hrRMCdZSU2fQwzo66dZ3lTUHDDbc3OwTHLy8JU1HKA+bge+6LKYsDpFbpuJ5hjf1Rnfoen4VkUMifmZKHFwZGGBIMDl6UqXfPQIDAQAB", Base64.DEFAULT);
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            tmp = keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e){
            Log.d("Configs",  "parse key fail.");
        }
        keyClient = tmp;
    }

    /**
     * Returns null for null input or a caught crypto failure; otherwise the concatenated plaintext
     * of every block.
     */
    public static byte[] decrypt(String sec) {
        if (null == sec) {
            return null;
        }

        try {

            // A new Cipher is created per call, so no cipher state is shared between callers.
            final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyClient);

            final byte[] secBytes = Base64.decode(sec, Base64.DEFAULT);
            final int secLen = secBytes.length;

            int offset = 0;
            Buffer buf = new Buffer();
            // RSA decrypts at most one key-sized block at a time
            while (secLen - offset > 0){
                byte[] bytes;
                // For 300 decoded bytes this takes 128, then 128, then the final 44, each passed
                // to doFinal separately.
                if (secLen - offset > decryptSegSize){
                    bytes = cipher.doFinal(secBytes, offset, decryptSegSize);
                    offset += decryptSegSize;
                }else{
                    bytes = cipher.doFinal(secBytes, offset, secLen - offset);
                    offset = secLen;
                }
                // Buffer accumulates each block's plaintext in order.
                buf.write(bytes);
            }

            return buf.readByteArray();

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | BadPaddingException e) {
            Log.d("parse", "sec parse fail.");
            e.printStackTrace();
        } catch (InvalidKeyException | IllegalBlockSizeException e) {
            Log.d("parse", "invalid key or block size fail.");
            e.printStackTrace();
        }
        return null;
    }
}
