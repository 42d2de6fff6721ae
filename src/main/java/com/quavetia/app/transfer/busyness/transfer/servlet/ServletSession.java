/*
 * Handles the HTTP endpoints of an open session with one remote device: it receives text messages,
 * answers heartbeats and serves files for download. Every handler first requires a session id and
 * answers 400 without one. Each then decodes the request body through the inherited
 * getDecodeResult and parses it as JSON with Gson. Received messages are stored through
 * SessionRepo and announced by an event. A download is allowed only for a resource that a local
 * message of the same session listed, which isShared checks against the stored messages.
 */
package com.quavetia.app.transfer.busyness.transfer.servlet;

import android.content.ContentResolver;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavetia.app.base.bo.net.HttpResult;
import com.quavetia.app.base.utils.Logger;
import com.quavetia.app.transfer.bo.HeartBeat;
import com.quavetia.app.transfer.bo.ResDescription;
import com.quavetia.app.transfer.bo.app.AppInfo;
import com.quavetia.app.transfer.bo.eventbus.ReceiveMessageEvent;
import com.quavetia.app.transfer.bo.file.FileInfo;
import com.quavetia.app.transfer.bo.image.ImageData;
import com.quavetia.app.transfer.busyness.transfer.HttpServlet;
import com.quavetia.app.transfer.busyness.transfer.session.MessagePack;
import com.quavetia.app.transfer.db.entity.SessionMessage;
import com.quavetia.app.transfer.enums.MessageState;
import com.quavetia.app.transfer.enums.MessageType;
import com.quavetia.app.transfer.repo.SessionRepo;
import com.quavetia.app.transfer.service.transfer.TransferServer;

import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelProgressiveFuture;
import io.netty.channel.ChannelProgressiveFutureListener;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpHeaderValues;
import io.netty.handler.codec.http.HttpMessage;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpUtil;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;
import io.netty.handler.codec.rtsp.RtspHeaderNames;
import io.netty.handler.stream.ChunkedStream;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import retrofit2.http.POST;

public class ServletSession extends HttpServlet {

    private static final String tag = "ServletSession";

    /**
     * Supplies the ContentResolver used to open content-URI resources in downloadRes.
     */
    private final TransferServer.ResourceCallback resCallback;

    public ServletSession(String remoteIp, TransferServer.ResourceCallback receiver) {
        super(remoteIp);
        this.resCallback = receiver;
    }

    //发送文本消息
    @POST("/api/session/msg/send")
    private HttpResult<Long> sendMessage(ChannelHandlerContext ctx, FullHttpRequest request) {
        if(getSessionId() == null) {
            HttpServlet.responseWithCode(ctx, HttpResponseStatus.BAD_REQUEST);
            return null;
        }
        String jsonMessage = getDecodeResult(request);

        Gson gson = new Gson();
        MessagePack message = gson.fromJson(jsonMessage, MessagePack.class);
        HttpResult<Long> result = new HttpResult<>();

        if(message == null){
            // A body that can't be parsed leaves message null, so the reply carries code 1 instead
            // of a time.
            result.setCode(1);
        } else {
            // The value is the local time at which the message was stored, and the sender gets it
            // back as the result data.
            long serverTime = onMessageArrived(message);
            result.setData(serverTime);
        }

        response(ctx, result);

        return result;
    }


    @POST("/api/session/beat")
    private HttpResult<Long> heartBeat(ChannelHandlerContext ctx, FullHttpRequest request) {
        if(getSessionId() == null){
            HttpServlet.responseWithCode(ctx, HttpResponseStatus.BAD_REQUEST);
            return null;
        }

        String json = getDecodeResult(request);
        Gson gson = new Gson();
        HeartBeat heartBeat = gson.fromJson(json, HeartBeat.class);

        if(heartBeat == null) {
            HttpServlet.responseWithCode(ctx, HttpResponseStatus.BAD_REQUEST);
            return null;
        } else {
            // The reply carries only the current local time in milliseconds; none of the
            // heartbeat's fields are read.
            HttpResult<Long> result = HttpResult.data(System.currentTimeMillis());
            response(ctx, result);
            return result;
        }
    }


    @POST("/api/session/download")
    private void downloadRes(final ChannelHandlerContext ctx, FullHttpRequest request) {
        if(getSessionId() == null){
            HttpServlet.responseWithCode(ctx, HttpResponseStatus.BAD_REQUEST);
            return;
        }

        String json = getDecodeResult(request);
        Gson gson = new Gson();
        final ResDescription res = gson.fromJson(json, ResDescription.class);
        // A missing body or location gets 400 before any stream is opened.
        if(res == null || res.getLocation() == null){
            HttpServlet.responseWithCode(ctx, HttpResponseStatus.BAD_REQUEST);
            return;
        }
        // Only what this phone sent in the session is served.
        if(!isShared(res.getLocation())) {
            // An unshared location gets the same 404 as a resource that can't be opened.
            HttpServlet.responseWithCode(ctx, HttpResponseStatus.NOT_FOUND);
            return;
        }

        InputStream is = null;
        try {
            // 0: resource is a content uri, otherwise a file path
            if(res.getHandlerType() == 0) {
                ContentResolver resolver = resCallback.getResolver();
                Uri uri = Uri.parse(res.getLocation());
                is = resolver.openInputStream(uri);
            } else {
                is = new FileInputStream(res.getLocation());
            }
        } catch (FileNotFoundException e) {
            Log.d(tag, "can not found res : " + res.getLocation());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing resource and any other IO failure both leave is null, and both end as 404.
        if(is == null) {
            HttpServlet.responseWithCode(ctx, HttpResponseStatus.NOT_FOUND);
            return;
        }

        //文件请求，响应成功，则输出流数据
        HttpMessage response = new DefaultHttpResponse(
                HttpVersion.HTTP_1_1,
                HttpResponseStatus.OK);
        // available() is no total size, so the body goes out chunked, its end marked by the last
        // content.
        HttpUtil.setTransferEncodingChunked(response, true);
        response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/octet-stream;");
        response.headers().set(RtspHeaderNames.CONNECTION, HttpHeaderValues.KEEP_ALIVE);
        // The header is written without a flush; the flush of the chunked stream below sends it
        // along with the body.
        ctx.write(response);

        // ChunkedStream reads the input piece by piece as the channel takes it. The listener only
        // logs once the transfer finishes and does nothing with progress.
        ctx.writeAndFlush(
                        new ChunkedStream(is),
                        ctx.newProgressivePromise()
                )
                .addListener(new ChannelProgressiveFutureListener(){
                    @Override
                    public void operationProgressed(ChannelProgressiveFuture future, long progress, long total) throws Exception {
                    }

                    @Override
                    public void operationComplete(ChannelProgressiveFuture future) throws Exception {
                        Logger.d(tag, "Transfer complete: " + res.getLocation());
                    }
                });

        // The empty last content ends the chunked body, and its listener closes the channel once
        // that content is written.
        ctx.writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT)
                .addListeners(ChannelFutureListener.CLOSE);
    }

    /**
     * True when a message this phone sent in the session lists the location: a file's path, an
     * app's source file or a media item's content address.
     */
    private boolean isShared(String location) {
        Gson gson = new Gson();
        // Walks every message of the current session. Messages received from the peer get a null
        // extra and are skipped, so only resources this device offered can match.
        for (SessionMessage msg : SessionRepo.get().getMessageList(getSessionId())) {
            String extra = msg.isLocal() ? SessionRepo.get().getExtra(msg) : null;
            if (extra == null) continue;
            // Each message type stores a JSON list in its extra, and the location is compared with
            // the field that fits the type. For example, "/sdcard/a.txt" matches a file message
            // whose FileInfo list holds that path.
            if (MessageType.file.equals(msg.getType())) {
                List<FileInfo> files = gson.fromJson(extra, new TypeToken<List<FileInfo>>(){}.getType());
                for (FileInfo file : files) if (location.equals(file.getPath())) return true;
            } else if (MessageType.apks.equals(msg.getType())) {
                List<AppInfo> apps = gson.fromJson(extra, new TypeToken<List<AppInfo>>(){}.getType());
                for (AppInfo app : apps) if (location.equals(app.getSourceDir())) return true;
            } else if (MessageType.image.equals(msg.getType())) {
                List<ImageData> media = gson.fromJson(extra, new TypeToken<List<ImageData>>(){}.getType());
                // Image items are compared by the string form of their content URI.
                for (ImageData item : media) if (location.equals(item.getContentUri().toString())) return true;
            }
        }
        // No match in any message, including an empty session, gives false.
        return false;
    }

    //收到消息
    private long onMessageArrived(MessagePack pack){
        // The receive time is taken once and used both as the stored timeReceived and as the value
        // returned to the sender.
        long timeReceived = System.currentTimeMillis();

        SessionMessage message = pack.message;
        message.setNonSenseId(null);
        message.setTimeReceived(timeReceived);
        message.setState(MessageState.sendSuccess);
        // Marking the message as not local keeps isShared from treating the peer's resources as
        // downloadable from this device.
        message.setLocal(false);

        // The pack's extra is stored together with the message.
        SessionRepo.get().insertMessage(message, pack.extra);

        // Listeners are notified only after the insert.
        ReceiveMessageEvent.notifyReceiveEvent(message);
        return timeReceived;
    }

}
