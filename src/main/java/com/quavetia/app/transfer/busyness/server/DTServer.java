/*
 * Singleton client for the app's backend that exposes each remote call as an RxJava stream
 * subscribed on the io scheduler. The private constructor builds one OkHttp client and one
 * Retrofit builder, then creates both DTService and PrivacyStateApi from them. Every JSON call
 * unwraps an HttpResult the same way: code 0 yields the payload, and any other code becomes an
 * error, mostly a BizException carrying the server message. generalDownload instead streams a raw
 * body as byte chunks.
 */
package com.quavetia.app.transfer.busyness.server;

import com.quavetia.app.base.bo.AppPublishInfo;
import com.quavetia.app.base.bo.BuyResponse;
import com.quavetia.app.base.bo.OrderState;
import com.quavetia.app.base.bo.net.HttpResult;
import com.quavetia.app.base.bo.net.ResponseEmpty;
import com.quavetia.app.base.bo.net.SafeData;
import com.quavetia.app.base.enums.CashPayType;
import com.quavetia.app.base.errors.BizException;
import com.quavetia.app.base.user.service.AgentInterceptor;
import com.quavetia.app.base.user.service.UserServer;
import com.quavetia.app.transfer.bo.DeviceAuthInfo;
import com.quavetia.app.transfer.bo.FeedbackMessage;
import com.quavetia.app.transfer.bo.PrivacyItem;
import com.quavetia.app.transfer.busyness.transfer.MessageConverter;
import com.quavetia.app.transfer.enums.PrivacyType;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class DTServer {

    /**
     * The instance is created when SingleHelper is first loaded, on the first call here, and JVM
     * class initialization makes that happen once even across threads.
     */
    public static DTServer get() {
        return DTServer.SingleHelper.instance;
    }

    public final DTService dtService;
    public final PrivacyStateApi privacyStateApi;

    private DTServer() {
        AgentInterceptor interceptor = AgentInterceptor.get();
        // Both interceptors are network interceptors, so they run for each request sent over the
        // wire, including retries and redirects, and both services share them.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(interceptor)
                .addNetworkInterceptor(UserServer.get().getLoginInterceptor())
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build();
        // Retrofit asks converter factories in the order added and uses the first one that handles
        // a type, so the special-purpose converters come first and Gson, which accepts any type,
        // must stay last.
        Retrofit.Builder builder = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(ResponseEmpty.ResponseEmptyConverter.create())
                .addConverterFactory(MessageConverter.create())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // The base URL comes from the transfer.dtServer system property, with a built-in default
        // when it is unset; the builder is reused, so both services get the same client and
        // converters.
        dtService = builder.baseUrl(System.getProperty("transfer.dtServer", "https://api.dt.example"))
                .build()
                .create(DTService.class);
        privacyStateApi = builder.baseUrl(System.getProperty("transfer.dtServer", "https://api.dt.example"))
                .build()
                .create(PrivacyStateApi.class);
    }

    public Single<List<PrivacyItem>> loadPrivacyByType(PrivacyType type) {
        return privacyStateApi.loadPrivacyByType(type)
                .map(item -> {
                    if (item.getCode() == 0) {
                        return item.getData();
                    }
                    throw new BizException(item.getMsg());
                }).subscribeOn(Schedulers.io());
    }

    public Single<AppPublishInfo> checkUpdate() {
        return dtService.checkAppUpdate()
                .map(res -> {
                    if (res.getCode() != 0) {
                        // Unlike the other calls, this error is a plain Exception naming the code
                        // rather than the server message.
                        throw new Exception("result code error : " + res.getCode());
                    } else if (res.getData() == null) {
                        // A success with no data means no update is available, so a sentinel is
                        // returned instead of null, which RxJava 2 would reject in map.
                        return AppPublishInfo.noUpdate();
                    }
                    return res.getData();
                }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits the body as a stream of chunks of at most 16 KiB; the stream is closed when the inner
     * Observable completes, fails or is disposed, and reading stops once it is disposed.
     */
    public Observable<byte[]> generalDownload(String url) {
        return dtService.download(url)
                .flatMap(responseBody -> {
                    // download emits one ResponseBody; because the endpoint is marked @Streaming,
                    // the body is read here in pieces rather than loaded into memory.
                    InputStream stream = responseBody.byteStream();
                    return Observable.create((ObservableOnSubscribe<byte[]>) emitter -> {
                        while (!emitter.isDisposed()) {
                            // A fresh buffer is allocated on each pass, and each read returns up
                            // to 16384 bytes. A 40000-byte body could arrive as 16384, 16384 and
                            // 7232 bytes, but shorter reads give more, smaller chunks.
                            final byte[] cache = new byte[1024 * 16];
                            int size;
                            try {
                                size = stream.read(cache);
                            } catch (IOException e) {
                                // A dispose closes the stream under this read; tryOnError then
                                // drops the error instead of sending it to the global handler.
                                emitter.tryOnError(e);
                                // Returning here skips onComplete, so a failed read ends the
                                // stream with the error only.
                                return;
                            }
                            // read returns -1 at the end of the body, which ends the loop and
                            // completes the stream.
                            if (size < 0) {
                                break;
                            }
                            // Each emitted array holds exactly the bytes read.
                            byte[] data = new byte[size];
                            System.arraycopy(cache, 0, data, 0, size);
                            emitter.onNext(data);
                        }
                        emitter.onComplete();
                    }).doFinally(stream::close);
                }).subscribeOn(Schedulers.io());
    }

    public Single<BuyResponse> buyVip(long prodId, CashPayType type) {
        // The pay type is sent by its enum name here, while buyDevice passes the enum itself to
        // Retrofit.
        return dtService.buyVipWith(prodId, type.name())
                .map(new Function<HttpResult<BuyResponse>, BuyResponse>() {
                    @Override
                    public BuyResponse apply(HttpResult<BuyResponse> res) throws Exception {
                        if (res.getCode() != 0) {
                            throw new BizException("发起支付错误:" + res.getMsg());
                        }
                        // If the code is 0 but the data is null, RxJava 2's map rejects the null
                        // with a NullPointerException, so callers get an error rather than a null;
                        // the same holds for the calls below.
                        return res.getData();
                    }
                }).subscribeOn(Schedulers.io());
    }

    public Single<BuyResponse> buyDevice(String deviceId, String brand, String model,
                                         CashPayType type, long prodId) {
        return dtService.buyDeviceAuth(deviceId, brand, model, type, prodId)
                .map(res -> {
                    // As in the other calls, a non-zero code becomes a BizException carrying the
                    // server message.
                    if (res.getCode() == 0) {
                        return res.getData();
                    }
                    throw new BizException(res.getMsg());
                }).subscribeOn(Schedulers.io());
    }

    public Single<SafeData<DeviceAuthInfo>> fetchAuthInfo(long orderId, String deviceId) {
        return dtService.fetchDeviceAuth(orderId, deviceId)
                .map(item -> {
                    if (item.getCode() != 0) {
                        throw new BizException(item.getMsg());
                    }
                    return item.getData();
                }).subscribeOn(Schedulers.io());
    }

    public Single<OrderState> getOrderState(long orderId) {
        return dtService.checkOrderState(orderId)
                .map(new Function<HttpResult<OrderState>, OrderState>() {
                    @Override
                    public OrderState apply(HttpResult<OrderState> item) throws Exception {
                        if (item.getCode() != 0) {
                            throw new BizException(item.getMsg());
                        }
                        return item.getData();
                    }
                }).subscribeOn(Schedulers.io());
    }


    public Single<String> commitFeedback(FeedbackMessage message) {
        return dtService.commitFeedback(message)
                .map(new Function<HttpResult<String>, String>() {
                    @Override
                    public String apply(HttpResult<String> item) throws Exception {
                        if (item.getCode() != 0) {
                            throw new BizException(item.getMsg());
                        }
                        return item.getData();
                    }
                }).subscribeOn(Schedulers.io());
    }

    public static class SingleHelper {
        public static final DTServer instance = new DTServer();
    }

}
