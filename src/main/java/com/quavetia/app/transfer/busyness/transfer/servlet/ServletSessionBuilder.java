/*
 * Handles the HTTP handshake that sets up a session with a new device: a connect request, then the
 * user's confirmation or cancellation. No peer codec exists yet for the connect request, so its
 * body is decrypted with a key taken from this device's own code. It then builds a
 * BuildConnection, installs its codec and hands it to the callback. For the later requests, the
 * constructor looks up the waiting connection by remote IP and uses its codec. Confirm and cancel
 * answer 404 when no connection is waiting.
 */
package com.quavetia.app.transfer.busyness.transfer.servlet;

import android.util.Log;

import com.google.gson.Gson;
import com.quavetia.app.base.bo.net.HttpResult;
import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.busyness.transfer.HttpServlet;
import com.quavetia.app.transfer.busyness.transfer.build.BuildConnection;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.utils.SecurityUtil;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;

import retrofit2.http.POST;

public class ServletSessionBuilder extends HttpServlet {

    /**
     * Receives the handshake events and is asked for a waiting connection by the remote IP.
     */
    public interface BuildCallback{

        void onBuildRequestCome(BuildConnection connection);
        void onBuildComplete(BuildConnection connection);
        void onBuildCancel(BuildConnection connection);

        /**
         * 获取 申请连接
         * @param requestId requestId
         * @return null 连接申请不存在 / connection
         */
        BuildConnection getWaitingConnection(String requestId);
    }

    private static final String tag = "ServletSessionBuilder";

    private final BuildCallback callback;

    /**
     * Looked up once at construction; it is null when no connection is waiting for this IP.
     */
    private final BuildConnection connection;

    private final ServerInfo localInfo;

    public ServletSessionBuilder(String remoteIp, ServerInfo localInfo,  BuildCallback callback) {
        super(remoteIp);
        this.localInfo = localInfo;
        this.callback = callback;
        connection = callback.getWaitingConnection(remoteIp);
        if(connection != null){
            setCodec(connection.codec);
        }
    }

    //主动请求连接
    @POST("/api/request/connect")
    private void onConnectRequest(ChannelHandlerContext ctx, FullHttpRequest request){
        Log.d(tag, "connect request ...");

        ByteBuf content = request.content();
        // The body is Base64 text of AES data under the key derived from the local code.
        byte[] encryptData = SecurityUtil.base64(content.toString(StandardCharsets.UTF_8));
        byte[] origin = localDecode(encryptData);
        String json = null;
        if(origin != null) {
            json = new String(origin, StandardCharsets.UTF_8);
        }

        Gson gson = new Gson();
        // A failed decryption leaves json null, which Gson turns into a null ServerInfo and then a
        // 404 reply.
        ServerInfo remote = gson.fromJson(json, ServerInfo.class);
        String connectionId = remoteIp;
        // The tryIp header value is bound together with the address the request actually came
        // from.
        String originIp = request.headers().get("tryIp");
        HttpResponseStatus status = HttpResponseStatus.NOT_ACCEPTABLE;
        if(remote != null){
            Log.d(tag, "connect request from: " + remote.getDevice().toString());
            // This connection is a new local variable; the field keeps whatever the constructor
            // found.
            BuildConnection connection = new BuildConnection(localInfo, remote);
            connection.bindRemoteIp(originIp, remoteIp);
            setCodec(connection.codec);
            //通知UI
            HttpResult<String> result = HttpResult.data(connectionId);
            // The peer gets the remote IP as the connection id before the callback is told about
            // the request.
            response(ctx, result);
            callback.onBuildRequestCome(connection);
        } else {
            HttpServlet.responseWithCode(ctx, HttpResponseStatus.NOT_FOUND);
        }
    }

    //用户确认创建
    @POST("/api/connect/sure")
    private void onCreateSession(ChannelHandlerContext ctx, FullHttpRequest request){

        if(connection == null){
            Log.d(tag, "connect has removed for " + remoteIp);
            HttpServlet.responseWithCode(ctx, HttpResponseStatus.NOT_FOUND);
            return;
        }

        // The body is decoded with the codec of the waiting connection, which the constructor
        // installed.
        String message = getDecodeResult(request);
        Gson gson = new Gson();
        Session session = gson.fromJson(message, Session.class);
        if(session == null){
            Log.d(tag, "session info invalid");
            HttpServlet.responseWithCode(ctx, HttpResponseStatus.BAD_REQUEST);
            return;
        }
        String sessionId = session.getSessionId();
        try {
            // If creating the session throws, the peer gets code 1 and onBuildComplete is not
            // called.
            connection.realCreateSession(sessionId);
            HttpResult<String> result = HttpResult.data(sessionId);
            response(ctx, result);
            callback.onBuildComplete(connection);
        } catch (Exception e) {
            Log.d(tag, "create session fail:" + e.getMessage());
            HttpResult<String> result = HttpResult.code(1);
            response(ctx, result);
        }
    }

    //用户取消创建
    @POST("/api/connect/cancel")
    private void onConnectCancel(ChannelHandlerContext ctx, FullHttpRequest request) {
        if(connection == null) {
            HttpServlet.responseWithCode(ctx, HttpResponseStatus.NOT_FOUND);
        } else {
            // The OK reply is sent before the callback runs.
            HttpServlet.responseWithCode(ctx, HttpResponseStatus.OK);
            callback.onBuildCancel(connection);
        }
    }

    private byte[] localDecode(byte[] encryptData){
        // The key is derived again from localInfo's code on every call.
        SecretKey localKey = SecurityUtil.getKey(localInfo.getCode());
        return SecurityUtil.aesDecode(localKey, encryptData);
    }
}
