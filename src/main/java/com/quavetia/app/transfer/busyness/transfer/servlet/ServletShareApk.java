/*
 * Serves this device's own APK, at the path given to the constructor, as a download in reply to a
 * GET request. A header with the file length and a fixed attachment file name goes first. The file
 * then follows in 128 KiB pieces, and the connection closes after the last piece. A missing file
 * gets 404, and a completed send is reported to the statistics helper.
 */
package com.quavetia.app.transfer.busyness.transfer.servlet;

import android.util.Log;

import com.quavetia.app.transfer.busyness.UmengStatistic;
import com.quavetia.app.transfer.busyness.transfer.HttpServlet;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.http.DefaultHttpContent;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.HttpMessage;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;
import io.netty.handler.codec.http.LastHttpContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import retrofit2.http.GET;

public class ServletShareApk extends HttpServlet {

    private static final String tag = "ServletShareApk";

    private final String sourceDir;

    public ServletShareApk(String remoteIp, String sourceDir) {
        super(remoteIp);
        this.sourceDir = sourceDir;
    }

    @GET("/share/self/archive")
    private void shareApk(final ChannelHandlerContext ctx, FullHttpRequest request) {
        File file = new File(sourceDir);
        Log.d(tag, "apk path: " + sourceDir);

        InputStream is = null;

        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Log.d(tag, "can not found res : " + file.getAbsolutePath());
        }

        if(is == null){
            HttpServlet.responseWithCode(ctx, HttpResponseStatus.NOT_FOUND);
            return;
        }

        try {
            //文件请求，响应成功，则输出流数据
            HttpMessage response = new DefaultHttpResponse(
                    HttpVersion.HTTP_1_1,
                    HttpResponseStatus.OK);

            // Content-Length comes from available(), taken before anything is read.
            response.headers().set(HttpHeaderNames.CONTENT_LENGTH, is.available());
            response.headers().set(HttpHeaderNames.CONTENT_TYPE, "application/octet-stream; charset=UTF-8");
            response.headers().add(HttpHeaderNames.CONTENT_DISPOSITION,
                    String.format("attachment; filename=\"%s\"", "wifi_hjzs.apk"));
            ctx.writeAndFlush(response);

            // 131072 bytes is 128 KiB. For example, a 300,000-byte file goes out as 131072, 131072
            // and 37856 bytes.
            final int MAX_CHUNK = 131072;
            byte[] cache = new byte[MAX_CHUNK];
            int readCount, total = 0;
            // The loop stops when read returns -1 at the end of the file.
            while((readCount = is.read(cache, 0, MAX_CHUNK)) >= 0){
                total += readCount;
                // Each piece gets its own array because wrappedBuffer wraps without copying. The
                // cache is refilled on the next read while earlier writes may still be pending.
                byte[] data = new byte[readCount];
                System.arraycopy(cache, 0, data, 0 , data.length);
                ctx.writeAndFlush(new DefaultHttpContent(Unpooled.wrappedBuffer(data)));
            }

            ctx.writeAndFlush(LastHttpContent.EMPTY_LAST_CONTENT)
                    .addListeners(ChannelFutureListener.CLOSE);
            Log.d(tag, "response total count:" + total);

            // Reached only if every read succeeded; an IOException skips the report.
            UmengStatistic.reportShareSelf();
        } catch (FileNotFoundException e) {
            Log.d(tag, "file not fount: " + e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed here on both the success and the failure paths.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
