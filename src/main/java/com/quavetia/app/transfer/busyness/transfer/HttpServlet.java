/*
 * Base for route handlers. It keeps the session id and data codec chosen for a request, decodes
 * request bodies with that codec, and writes replies as JSON or as raw bytes. Each reply helper
 * sends one full HTTP/1.1 response and then closes the connection.
 */
package com.quavetia.app.transfer.busyness.transfer;

import com.google.gson.Gson;
import com.quavetia.app.transfer.busyness.transfer.codec.IDataCodec;
import com.quavetia.app.transfer.db.entity.Session;
import com.quavetia.app.transfer.repo.SessionRepo;

import io.netty.buffer.ByteBufHolder;
import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultFullHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.nio.charset.StandardCharsets;

public class HttpServlet {

    private String sessionId = null;

    private IDataCodec codec = null;

    public final String remoteIp;

    public HttpServlet(String ip) {
        this.remoteIp = ip;
    }

    public void setCodec(IDataCodec codec) {
        this.codec = codec;
    }

    /**
     * Looks up a session by the given id; only on a hit are the id and the codec from
     * SessionFactory replaced, and otherwise the previous values stay in place.
     */
    public void setSessionId(String sessionId) {
        Session session = SessionRepo.get().getSessionById(sessionId);
        if (session != null) {
            this.sessionId = sessionId;
            this.codec = SessionFactory.codecOf(session);
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public static void responseWithCode(ChannelHandlerContext ctx, HttpResponseStatus status) {
        DefaultFullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, status);
        ctx.writeAndFlush(response);
        ctx.close();
    }

    /**
     * Sends the bytes exactly as given, without passing them through the codec.
     */
    public static void response(ChannelHandlerContext ctx, byte[] data) {
        DefaultFullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
        response.content().clear().writeBytes(data);
        ctx.writeAndFlush(response);
        ctx.close();
    }

    /**
     * With no codec, the body is read as plain UTF-8; otherwise it is first decoded with the flag
     * false, the same flag that response(ctx, Object) uses when encoding.
     */
    public String getDecodeResult(FullHttpRequest request) {
        byte[] bodyContent = ByteBufUtil.getBytes(request.content());
        byte[] realContent;
        if (codec != null) {
            realContent = codec.decode(bodyContent, false);
        } else {
            realContent = bodyContent;
        }
        return new String(realContent, StandardCharsets.UTF_8);
    }

    /**
     * Serialises data with Gson to UTF-8 JSON and, if a codec is set, encodes it with the flag
     * false before sending it with status 200.
     */
    public void response(ChannelHandlerContext ctx, Object data) {
        byte[] body = new Gson().toJson(data).getBytes(StandardCharsets.UTF_8);
        if (this.codec != null) {
            body = this.codec.encode(body, false);
        }
        DefaultFullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
        response.content().clear().writeBytes(body);
        ctx.writeAndFlush(response);
        ctx.close();
    }

    /**
     * Same as response(ctx, Object) except that the codec is called with the flag true; without a
     * codec, both methods produce identical bytes.
     */
    public void responseBinary(ChannelHandlerContext ctx, Object data) {
        byte[] body = new Gson().toJson(data).getBytes(StandardCharsets.UTF_8);
        if (this.codec != null) {
            body = this.codec.encode(body, true);
        }
        DefaultFullHttpResponse response = new DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK);
        response.content().clear().writeBytes(body);
        ctx.writeAndFlush(response);
        ctx.close();
    }
}
