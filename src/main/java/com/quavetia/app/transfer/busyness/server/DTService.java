/*
 * Declares the Retrofit endpoints that DTServer wraps; each returns an RxJava type, and the JSON
 * calls answer with an HttpResult envelope that DTServer unwraps.
 */
package com.quavetia.app.transfer.busyness.server;

import com.quavetia.app.base.bo.AppPublishInfo;
import com.quavetia.app.base.bo.BuyResponse;
import com.quavetia.app.base.bo.OrderState;
import com.quavetia.app.base.bo.net.HttpResult;
import com.quavetia.app.base.bo.net.SafeData;
import com.quavetia.app.base.enums.CashPayType;
import com.quavetia.app.transfer.bo.DeviceAuthInfo;
import com.quavetia.app.transfer.bo.FeedbackMessage;

import io.reactivex.Observable;
import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

interface DTService {

    /**
     * These paths start with a slash, so Retrofit resolves them from the host root and drops any
     * path part of the base URL.
     */
    @GET("/api/app/check/update")
    Single<HttpResult<AppPublishInfo>> checkAppUpdate();

    /**
     * Parameters of these POST calls travel in the query string, and the request has no body.
     */
    @POST("/api/user/order/buy/vip")
    Single<HttpResult<BuyResponse>> buyVipWith(@Query("prodId") long prodId,
                                               @Query("type") String payType);

    @POST("/api/device/auth/buy")
    Single<HttpResult<BuyResponse>> buyDeviceAuth(@Query("deviceId") String deviceId,
                                                  @Query("brand") String deviceBrand,
                                                  @Query("model") String deviceModel,
                                                  @Query("payType") CashPayType type,
                                                  @Query("prodId") long prodId);

    @POST("/api/device/auth/fetch")
    Single<HttpResult<SafeData<DeviceAuthInfo>>> fetchDeviceAuth(@Query("orderId") long orderId,
                                                                 @Query("deviceId") String deviceId);

    @GET("/api/user/order/check/state")
    Single<HttpResult<OrderState>> checkOrderState(@Query("orderId") long orderId);

    /**
     * The body is serialized by the first converter factory in DTServer's list that accepts
     * FeedbackMessage.
     */
    @POST("/api/feedback/commit")
    Single<HttpResult<String>> commitFeedback(@Body FeedbackMessage message);

    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);

}
