/*
 * Retrofit interface for the login backend, with each call returning an RxJava Single of
 * HttpResult. The phone flow first calls requestPhoneCode with the phone and an image captcha,
 * then authByPhoneCode with the received code. Alipay and WeChat sign-in exchange a third-party
 * code. Account-returning calls wrap UserAccount in SafeData, the form LoginRepo.setAccount takes.
 * updateLogin, exitLogin and deleteAccount take no parameters.
 */
package com.quavetia.app.base.user.service;

import com.quavetia.app.base.bo.StartData;
import com.quavetia.app.base.bo.net.HttpResult;
import com.quavetia.app.base.bo.net.SafeData;
import com.quavetia.app.base.bo.user.RequestPhoneCodeResult;
import com.quavetia.app.base.bo.user.UserAccount;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LoginService {

    /**
     * The image token goes in a request header here, while authByPhoneCode sends it as a query
     * parameter.
     */
    @POST("/api/user/auth/phone/verify")
    Single<HttpResult<RequestPhoneCodeResult>> requestPhoneCode(
            @Query("phone") String phone,
            @Query("imgCode") String imgCode,
            @Header("imgToken") String imgToken);

    @POST("/api/user/auth/phone")
    Single<HttpResult<SafeData<UserAccount>>> authByPhoneCode(
            @Query("phone") String phone,
            @Query("code") String code,
            @Query("imgToken") String imgToken);

    @GET("/api/user/auth/third/alipay")
    Single<HttpResult<SafeData<UserAccount>>> authByAlipay(
            @Query("app_id") String appId,
            @Query("code") String code);

    @GET("/api/user/auth/third/wechat")
    Single<HttpResult<SafeData<UserAccount>>> authByWeChat(
            @Query("key") String key,
            @Query("code") String code);

    @GET("/api/user/auth/update")
    Single<HttpResult<SafeData<UserAccount>>> updateLogin();

    @POST("/api/user/auth/logout")
    Single<HttpResult<String>> exitLogin();

    @POST("/api/user/auth/delete")
    Single<HttpResult<String>> deleteAccount();

    /**
     * dVersion is sent as a numeric query parameter.
     */
    @GET("/api/app/check/start")
    Single<HttpResult<StartData>> checkStartData(
            @Query("dVersion") long dVersion);

    /**
     * The Alipay auth parameters come back as a single string.
     */
    @GET("/api/user/auth/third/alipay/params")
    Single<HttpResult<String>> getAlipayAuthParams(
            @Query("app_id") String appId,
            @Query("target_id") String targetId);

}
