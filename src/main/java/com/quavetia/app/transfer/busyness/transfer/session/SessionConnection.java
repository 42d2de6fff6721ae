/*
 * Builds an HTTP client to one remote peer of a stored Session and exposes message sending,
 * chunked downloads and heartbeats as Rx streams subscribed on the io scheduler. The constructor
 * takes the peer address from the session, picks a codec for it, and installs a network
 * interceptor that passes every call through toSecret on the way out and unSecret on the way back.
 * toSecret encodes POST bodies with the codec, and unSecret decodes response bodies unless
 * isBinaryType finds an octet-stream content type. The codec and client are built once and shared
 * by all calls.
 */
package com.quavetia.app.transfer.busyness.transfer.session;

import com.quavetia.app.base.bo.net.HttpResult;
import com.quavetia.app.base.bo.net.ResponseEmpty;
import com.quavetia.app.transfer.bo.HeartBeat;
import com.quavetia.app.transfer.bo.ResDescription;
import com.quavetia.app.transfer.busyness.transfer.MessageConverter;
import com.quavetia.app.transfer.busyness.transfer.SessionFactory;
import com.quavetia.app.transfer.busyness.transfer.codec.IDataCodec;
import com.quavetia.app.transfer.db.entity.Session;

import io.netty.handler.codec.http.HttpMethod;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class SessionConnection {

    /**
     * Chosen per session by SessionFactory and used by both toSecret and unSecret, so both
     * directions go through the same codec.
     */
    public final IDataCodec codec;
    public final ISessionClient client;
    public final String sessionId;

    public SessionConnection(Session session) {
        sessionId = session.getSessionId();
        codec = SessionFactory.codecOf(session);
        // As a network interceptor this sees the request after Retrofit has serialized the body,
        // so toSecret encodes the final bytes and unSecret returns decoded bytes to the
        // converters.
        Interceptor interceptor = (Interceptor.Chain chain) -> {
            return unSecret(chain.proceed(toSecret(chain.request())));
        };
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .addNetworkInterceptor(interceptor)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        // Retrofit uses the first converter factory, in the order added, that handles a type, so
        // the Gson factory, which accepts any type, has to stay last.
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(clientBuilder.build())
                .addConverterFactory(ResponseEmpty.ResponseEmptyConverter.create())
                .addConverterFactory(MessageConverter.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());

        String host = session.getRemoteIpLast();
        int port = session.getRemotePort();
        // The base URL uses plain http with the stored peer host and port, and the absolute paths
        // of ISessionClient resolve against it.
        builder.baseUrl(new HttpUrl.Builder()
                .scheme("http")
                .host(host)
                .port(port)
                .build()
        );
        client = builder.build().create(ISessionClient.class);
    }

    /**
     * Resolves to the result's data when code is 0; any other code fails the Single, e.g. code 3
     * fails with "fail to send msg: 3". The header uses the sessionId argument, not the field.
     */
    public Single<Long> sendMessage(String sessionId, MessagePack pack) {
        return client.sendMessage(sessionId, pack)
                .map(new Function<HttpResult<Long>, Long>() {
                    @Override
                    public Long apply(HttpResult<Long> result) throws Exception {
                        if (result.getCode() != 0) {
                            throw new Exception("fail to send msg: " + result.getCode());
                        }
                        return result.getData();
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Emits the body as byte arrays of at most 16384 bytes, then completes; doFinally closes the
     * stream on completion, error or disposal.
     */
    public Observable<byte[]> download(ResDescription description) {
        return client.downloadUri(sessionId, description)
                .flatMap(new Function<ResponseBody, Observable<byte[]>>() {
                    @Override
                    public Observable<byte[]> apply(ResponseBody body) throws Exception {
                        InputStream input = body.byteStream();
                        return Observable.create(new ObservableOnSubscribe<byte[]>() {
                            @Override
                            public void subscribe(ObservableEmitter<byte[]> emitter) throws Exception {
                                byte[] buffer = new byte[16384];
                                int len;
                                // read returns -1 at end of stream; a zero-length read would emit
                                // an empty slice. Reading stops once the download is disposed.
                                try {
                                    while (!emitter.isDisposed() && (len = input.read(buffer)) >= 0) {
                                        // Each slice is a new copy because buffer is overwritten
                                        // by the next read; a 40000-byte body read in full buffers
                                        // gives slices of 16384, 16384 and 7232 bytes.
                                        byte[] slice = new byte[len];
                                        System.arraycopy(buffer, 0, slice, 0, len);
                                        emitter.onNext(slice);
                                    }
                                } catch (IOException e) {
                                    // A dispose closes the stream under this read; tryOnError
                                    // then drops the error instead of sending it to the global
                                    // handler.
                                    emitter.tryOnError(e);
                                    return;
                                }
                                emitter.onComplete();
                            }
                        }).doFinally(input::close);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Never signals an error: code 0 yields the beat with receive set to the returned data and end
     * set to now, while a nonzero code or any transport error yields receive -1, so callers check
     * receive instead of handling onError.
     */
    public Single<HeartBeat> heartBeat() {
        HeartBeat beat = HeartBeat.start();
        return client.heartBeat(sessionId, HeartBeat.start())
                .map(new Function<HttpResult<Long>, HeartBeat>() {
                    @Override
                    public HeartBeat apply(HttpResult<Long> result) throws Exception {
                        if (result.getCode() != 0) {
                            throw new Exception("heart beat fail: " + result.getCode());
                        }
                        beat.setReceive(result.getData());
                        beat.setEnd(System.currentTimeMillis());
                        return beat;
                    }
                })
                .onErrorReturn(new Function<Throwable, HeartBeat>() {
                    @Override
                    public HeartBeat apply(Throwable e) throws Exception {
                        beat.setReceive(-1);
                        beat.setEnd(System.currentTimeMillis());
                        return beat;
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Only POST bodies that are non-null and non-empty are encoded, and a null result from
     * codec.encode leaves the request as it was. The encode flag is true for octet-stream bodies,
     * and the content type carries over.
     */
    public final Request toSecret(Request request) throws IOException {
        if (HttpMethod.POST.name().equalsIgnoreCase(request.method())) {
            RequestBody body = request.body();
            if (body != null) {
                // body 只能被读取一次, 在 writeTo 后可以使用 Buffer / readUtf8 复制 / 读取内容
                final Buffer buffer = new Buffer();
                body.writeTo(buffer);
                MediaType mediaType = body.contentType();
                byte[] plainData = buffer.readByteArray();
                if (plainData.length > 0) {
                    byte[] cipherData = codec.encode(plainData, isBinaryType(mediaType));
                    if (cipherData != null) {
                        body = RequestBody.create(cipherData, mediaType);
                        // Content-Length is rewritten because the encoded length can differ from
                        // the plain length.
                        request = request.newBuilder()
                                .post(body)
                                .header("Content-Length", String.valueOf(body.contentLength()))
                                .build();
                    }
                }
            }
        }
        return request;
    }

    /**
     * Octet-stream responses pass through undecoded; for other types the whole body is read into
     * memory, and the decoded bytes replace it under the same content type only when it is
     * non-empty and codec.decode returns non-null.
     */
    public final Response unSecret(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body != null) {
            MediaType mediaType = body.contentType();
            boolean isPlainType = isBinaryType(mediaType);
            if (isPlainType) { // 文件明文传输
                return response;
            }
            byte[] cipherData = body.bytes();
            if (cipherData.length > 0) {
                // isPlainType is always false here, because binary responses have already
                // returned, so decode only ever receives non-binary data.
                byte[] plainData = codec.decode(cipherData, isPlainType);
                if (plainData != null) {
                    body = ResponseBody.create(plainData, mediaType);
                    response = response.newBuilder()
                            .body(body)
                            .build();
                }
            }
        }
        return response;
    }

    /**
     * True only for a non-null media type whose subtype contains "octet-stream" in any case:
     * application/octet-stream gives true, while application/json or a missing content type gives
     * false.
     */
    public static boolean isBinaryType(MediaType mediaType) {
        return mediaType != null && mediaType.subtype().toLowerCase().contains("octet-stream");
    }

}
