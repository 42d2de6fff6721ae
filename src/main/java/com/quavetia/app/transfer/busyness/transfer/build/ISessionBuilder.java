/*
 * Declares the three POST endpoints a peer exposes during connection setup. BuildConnection
 * creates instances per IP, so each call's body passes through its codec interceptor.
 */
package com.quavetia.app.transfer.busyness.transfer.build;

import com.quavetia.app.base.bo.net.HttpResult;
import com.quavetia.app.base.bo.net.ResponseEmpty;
import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.db.entity.Session;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface ISessionBuilder {

    /**
     * The reply's data is taken as our local IP by tryConnect.
     */
    @POST("/api/request/connect")
    Single<HttpResult<String>> requestConnect(
            @Header("tryIP")String tryIp, @Body ServerInfo serverInfo);

    /**
     * On success the peer replies with code 0 and echoes the same session id.
     */
    @POST("/api/connect/sure")
    Single<HttpResult<String>> createSession(
            @Body Session session);

    /**
     * Sends no body and expects an empty reply.
     */
    @POST("/api/connect/cancel")
    Single<ResponseEmpty> connectCancel();
}
