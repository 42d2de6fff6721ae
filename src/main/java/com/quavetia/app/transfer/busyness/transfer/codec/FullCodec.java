/*
 * Wraps non-file payloads in two AES layers and then Base64 text, and passes file payloads through
 * untouched. Both keys are derived once in the constructor and are shared by encode and decode.
 */
package com.quavetia.app.transfer.busyness.transfer.codec;

import com.quavetia.app.transfer.utils.SecurityUtil;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;

public class FullCodec implements IDataCodec{


    public final SecretKey keyLocal, keyRemote;
    public FullCodec(byte[] pwLocal, byte[] pwRemote){
        keyLocal = SecurityUtil.getKey(pwLocal);
        keyRemote = SecurityUtil.getKey(pwRemote);
    }

    @Override
    public byte[] encode(byte[] data, boolean isFile) {
        if(isFile)
            return data;

        // The inner layer uses keyRemote and the outer layer keyLocal. The Base64 result is then
        // sent as UTF-8 bytes.
        byte[] encode = SecurityUtil.aesEncode(keyRemote, data);
        encode = SecurityUtil.aesEncode(keyLocal, encode);

        return SecurityUtil.base64(encode).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public byte[] decode(byte[] data, boolean isFile) {
        if(isFile)
            return data;

        String content = new String(data, StandardCharsets.UTF_8);
        byte[] dataPack = SecurityUtil.base64(content);

        // Decoding removes the keyRemote layer first and the keyLocal layer second.
        byte[] decode = SecurityUtil.aesDecode(keyRemote, dataPack);
        return SecurityUtil.aesDecode(keyLocal, decode);
    }
}
