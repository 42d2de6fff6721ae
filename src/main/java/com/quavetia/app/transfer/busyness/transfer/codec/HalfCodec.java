/*
 * Encrypts every payload with the remote key and decrypts it with the local key, so each direction
 * uses one AES layer. Only non-file payloads are also carried as Base64 text; file bytes stay raw
 * ciphertext.
 */
package com.quavetia.app.transfer.busyness.transfer.codec;

import com.quavetia.app.transfer.utils.SecurityUtil;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;

public class HalfCodec implements IDataCodec {

    public final SecretKey localKey, remoteKey;

    public HalfCodec(byte[] pwLocal, byte[] pwRemote) {
        localKey = SecurityUtil.getKey(pwLocal);
        remoteKey = SecurityUtil.getKey(pwRemote);
    }

    @Override
    public byte[] encode(byte[] data, boolean isFile) {
        byte[] bytes = SecurityUtil.aesEncode(remoteKey, data);
        if(isFile) {
            return bytes;
        } else {
            return SecurityUtil.base64(bytes).getBytes(StandardCharsets.UTF_8);
        }
    }

    @Override
    public byte[] decode(byte[] data, boolean isFile) {
        if(!isFile) {
            // Text payloads arrive as Base64, so they are turned back into ciphertext before
            // decryption.
            data = SecurityUtil.base64(new String(data, StandardCharsets.UTF_8));
        }

        return SecurityUtil.aesDecode(localKey, data);
    }
}
