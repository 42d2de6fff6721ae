/*
 * Drives one connection attempt with a peer and the creation of a session over HTTP. The
 * constructor builds a HalfCodec from both sides' codes, plus a Retrofit builder whose OkHttp
 * network interceptor encodes outgoing POST bodies and decodes incoming bodies. tryConnect tries
 * the peer's IPs in order and binds the first one that answers, which sets client. requestSession
 * and refuseBuildConnection call client, so one of them must run only after tryConnect succeeds or
 * bindRemoteIp is called; until then client is null and they throw a NullPointerException. On
 * success, requestSession stores the session through SessionFactory and posts an event.
 */
package com.quavetia.app.transfer.busyness.transfer.build;

import android.util.Log;

import com.quavetia.app.base.bo.net.HttpResult;
import com.quavetia.app.base.bo.net.ResponseEmpty;
import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.bo.eventbus.SessionCreateEvent;
import com.quavetia.app.transfer.busyness.transfer.MessageConverter;
import com.quavetia.app.transfer.busyness.transfer.SessionFactory;
import com.quavetia.app.transfer.busyness.transfer.codec.HalfCodec;
import com.quavetia.app.transfer.busyness.transfer.codec.IDataCodec;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.repo.SessionRepo;

import io.netty.handler.codec.http.HttpMethod;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;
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

public class BuildConnection {

    /**
     * Shared by every buildClientByIp call, each of which sets its own baseUrl before building.
     */
    public final Retrofit.Builder clientBuilder;

    /**
     * Null until bindRemoteIp runs. It holds the data the peer returned from requestConnect.
     */
    public String localIp;

    public String remoteIp;

    public final ServerInfo local;
    public final ServerInfo remote;

    /**
     * Null until bindRemoteIp runs, and replaced each time it runs.
     */
    public ISessionBuilder client;

    /**
     * Used by the interceptor on every request and response of every client built here.
     */
    public final IDataCodec codec;

    public BuildConnection(ServerInfo local, ServerInfo remote) {
        this.local = local;
        this.remote = remote;
        codec = new HalfCodec(local.getCode(),remote.getCode());
        // Encodes the request before it is sent and decodes the response before Retrofit's
        // converters read it.
        Interceptor interceptor = chain -> unSecret(chain.proceed(toSecret(chain.request())));
        // Connect and read each time out after 5 seconds, which bounds how long one IP in
        // tryConnect can block.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addNetworkInterceptor(interceptor)
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5,TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);
        // Retrofit asks the converter factories in the order they are added, so the ResponseEmpty
        // and message converters get the first chance and Gson handles what is left.
        clientBuilder = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(ResponseEmpty.ResponseEmptyConverter.create())
                .addConverterFactory(MessageConverter.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }

    public void bindRemoteIp(String local, String remote) {
        localIp = local;
        remoteIp = remote;
        client = buildClientByIp(remoteIp);
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public String getLocalIp() {
        return localIp;
    }

    /**
     * Uses plain http with the given IP as host and the remote ServerInfo's port. An IP string
     * that OkHttp cannot parse as a host makes HttpUrl.Builder throw an IllegalArgumentException.
     */
    public final ISessionBuilder buildClientByIp(String remoteIp) {
        HttpUrl baseUrl = new HttpUrl.Builder()
                .scheme("http")
                .host(remoteIp)
                .port(remote.getPort())
                .build();
        Log.d("BuildConnection", "http url:" + baseUrl.toString());
        return clientBuilder
                .baseUrl(baseUrl)
                .build().create(ISessionBuilder.class);
    }

    /**
     * concatMap runs the attempts one after another on the io scheduler, and a failed attempt
     * becomes empty so the next IP is tried. firstOrError stops at the first reply. If every IP
     * fails, or the list is empty, the Single fails with a NoSuchElementException. For example,
     * with IPs A and B, if A times out and B replies with X, the result is TryResult(B, X).
     */
    public Single<TryResult> tryConnect() {
        return Observable
                .fromIterable(remote.getIps())
                .concatMap(remoteIp -> {
                    ISessionBuilder client = buildClientByIp(remoteIp);
                    HttpResult<String> result;
                    try {
                        // blockingGet is acceptable here because this runs on the io thread. The
                        // tryIP header carries the address being tried, and the body is our own
                        // ServerInfo.
                        result = client.requestConnect(remoteIp, this.local).blockingGet();
                        return Observable.just(new TryResult(remoteIp, result.getData()));
                    } catch (Exception e) {
                        Log.d("BuildConnection","connect fail .."+e.getMessage());
                        return Observable.empty();
                    }
                })
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(new Consumer<TryResult>() {
                    @Override
                    public void accept(TryResult tryResult) throws Exception {
                        // Runs on the main thread after success, binding the IP that answered and
                        // building client for it.
                        bindRemoteIp(tryResult.localIp, tryResult.remoteIp);
                    }
                });
    }

    public Single<String> requestSession() {
        // The id has the form "<current millis>.<0-999>" and must be echoed back by the peer.
        String sessionId = String.format(Locale.CHINA, "%d.%d", System.currentTimeMillis(), new Random().nextInt(1000));
        Session session = new Session();
        session.setSessionId(sessionId);

        // Allows up to six attempts in all, the first plus five retries each 500 ms after a
        // failure. The exception thrown in map comes after retryWhen, so a refused or mismatched
        // reply is not retried.
        return client.createSession(session)
                // The peer registers its waiting connection only after our connect reply reached
                // its main thread, so an early request is refused: try again on a new connection.
                .retryWhen(errors -> errors.take(5).delay(500, TimeUnit.MILLISECONDS))
                .map(result -> {
                    // Success needs both code 0 and the peer echoing our exact session id.
                    if (result.getCode() == 0) {
                        String data = result.getData();
                        if (sessionId.equals(data)) {
                            // Runs before observeOn, so the database insert stays off the main
                            // thread.
                            realCreateSession(data);
                            Log.d("BuildConnection", "session created: " + sessionId);
                            return data;
                        }
                    }
                    throw new Exception("create fail, return " + result.getCode());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Any exception here propagates out of the map in requestSession and fails that Single.
     */
    public void realCreateSession(String sessionId) throws Exception {
        Session session = SessionFactory.createSessionFromConnection(this, sessionId);
        long rowId = SessionRepo.get().insertSession(session);
        Log.d("BuildConnection", "session created: " + rowId);
        SessionCreateEvent.notifySessionCreated(session);
    }

    /**
     * Any reply the call accepts becomes TRUE; failures pass through as errors.
     */
    public Single<Boolean> refuseBuildConnection() {
        return client.connectCancel()
                .map(empty -> Boolean.TRUE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only a POST with a non-empty body is rewritten. The body is read fully into memory, encoded
     * as binary or text according to its content type, and Content-Length is set to the new
     * length. If the codec returns null, the original request goes out.
     */
    public final Request toSecret(Request request) throws IOException {
        if (HttpMethod.POST.name().equalsIgnoreCase(request.method())) {
            RequestBody body = request.body();
            if (body != null) {
                Buffer buffer = new Buffer();
                body.writeTo(buffer);
                MediaType contentType = body.contentType();
                byte[] data = buffer.readByteArray();
                if(data.length > 0) {
                    byte[] encode = codec.encode(data, isBinaryType(contentType));
                    if(encode != null) {
                        RequestBody newBody = RequestBody.create(encode, contentType);
                        request = request
                                .newBuilder()
                                .post(newBody)
                                .header("Content-Length", String.valueOf(newBody.contentLength()))
                                .build();
                    }
                }
            }
        }
        return request;
    }

    /**
     * bytes() reads the whole response body into memory. The decoded bytes keep the original
     * content type.
     */
    public final Response unSecret(Response response) throws IOException {
        Log.d("BuildConnection","response code: "+response.code());
        ResponseBody body = response.body();
        if (body != null) {
            byte[] data = body.bytes();
            if(data.length > 0) {
                MediaType contentType = body.contentType();
                byte[] decode = codec.decode(data, isBinaryType(contentType));
                if(decode != null) {
                    response = response
                            .newBuilder()
                            .body(ResponseBody.create(decode, contentType))
                            .build();
                    Log.d("BuildConnection","decode response success");
                }
            }
        }
        return response;
    }

    /**
     * "application/octet-stream" gives true, "application/json" gives false, and a missing type
     * gives false.
     */
    public static boolean isBinaryType(MediaType type) {
        if (type != null) {
            String subtype = type.subtype();
            return subtype.toLowerCase().contains("octet-stream");
        }
        return false;
    }

    /**
     * remoteIp is the peer address that answered, and localIp is the data the peer sent back.
     */
    public static class TryResult {
        public final String remoteIp;
        public final String localIp;

        private TryResult(String remoteIp, String localIp) {
            this.remoteIp = remoteIp;
            this.localIp = localIp;
        }
    }

}
