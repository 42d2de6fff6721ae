/*
 * Declares three POST endpoints of a peer session, each sending the session id in a "session"
 * header; Retrofit builds the implementation in SessionConnection.
 */
package com.quavetia.app.transfer.busyness.transfer.session;

import com.quavetia.app.base.bo.net.HttpResult;
import com.quavetia.app.transfer.bo.HeartBeat;
import com.quavetia.app.transfer.bo.ResDescription;

import io.reactivex.Observable;
import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Streaming;

public interface ISessionClient {

    @POST("/api/session/msg/send")
    Single<HttpResult<Long>> sendMessage(@Header("session") String sessionId, @Body MessagePack pack);

    /**
     * Streaming stops Retrofit from buffering the whole response body, so download can read it in
     * chunks.
     */
    @POST("/api/session/download")
    @Streaming
    Observable<ResponseBody> downloadUri(@Header("session") String sessionId, @Body ResDescription res);

    @POST("/api/session/beat")
    Single<HttpResult<Long>> heartBeat(@Header("session") String sessionId, @Body HeartBeat beat);

}
