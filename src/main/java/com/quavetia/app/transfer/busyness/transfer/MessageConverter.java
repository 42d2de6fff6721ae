/*
 * Lets Retrofit send and receive TransferMessage objects as UTF-8 JSON: request bodies are written
 * with Gson, and response bodies are handed to MessageFactory.parse. Any other type, including
 * parameterised types, gets null, so Retrofit moves on to its next converter factory.
 */
package com.quavetia.app.transfer.busyness.transfer;

import com.google.gson.Gson;
import com.quavetia.app.transfer.busyness.transfer.bo.TransferMessage;

import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 自定义消息的 Retrofit Converter(转换器)，这样就可以自动将从服务器获取到的数据自动转换成消息实体对象
 */
public final class MessageConverter extends Converter.Factory {

    public static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");

    public static MessageConverter create() {
        return new MessageConverter();
    }

    // 客户端把 post 数据发向 服务器时该方法被调用
    @Override
    public Converter<TransferMessage, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        if (type instanceof Class && TransferMessage.class.isAssignableFrom((Class<?>) type)) {
            return value -> {
                Buffer buffer = new Buffer();
                Writer writer = new OutputStreamWriter(buffer.outputStream(), StandardCharsets.UTF_8);
                writer.write(new Gson().toJson(value));
                // Closing the writer flushes its encoder into the buffer; reading the ByteString
                // before that could miss the last characters.
                writer.close();
                return RequestBody.create(buffer.readByteString(), MEDIA_TYPE);
            };
        }
        // 返回空表示这不是一个消息，目前只处理TransferMessage 这一个数据类型
        return null;
    }

    // http 客户端从服务器接收 res 数据时该方法被回调
    @Override
    public Converter<ResponseBody, TransferMessage> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        if (type instanceof Class && TransferMessage.class.isAssignableFrom((Class<?>) type)) {
            return value -> {
                String json = value.byteString().string(StandardCharsets.UTF_8);
                // The concrete subclass comes from the JSON "type" field, not from the declared
                // type, and an unparsable body comes back as null.
                return MessageFactory.parse(json);
            };
        }
        // 返回空表示这不是一个消息，目前只处理TransferMessage 这一个数据类型
        return null;
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Returning null leaves @Path, @Query and similar string conversions to other factories or
        // to Retrofit's default.
        return null;
    }
}
