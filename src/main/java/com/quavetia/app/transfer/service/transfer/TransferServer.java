/*
 * Runs an HTTP server on one port and tracks pending session-build connections by remote IP. The
 * constructor computes the local address info and builds a Netty bootstrap. Its initializer gives
 * each accepted socket its own pipeline, which ends in a dispatcher of three servlets. The
 * constructor then blocks until the bind succeeds or throws. The session-builder servlet reports
 * back through buildCallback, which reads and clears the waitingConnection map that
 * waitForSessionBuildRequest fills. destroy closes the listening channel and releases both event
 * loop groups.
 */
package com.quavetia.app.transfer.service.transfer;

import android.content.ContentResolver;
import android.text.TextUtils;
import android.util.Log;

import com.quavetia.app.transfer.bo.ServerInfo;
import com.quavetia.app.transfer.bo.eventbus.BuildRequestComeEvent;
import com.quavetia.app.transfer.busyness.store.PreferStore;
import com.quavetia.app.transfer.busyness.transfer.HttpDispatcher;
import com.quavetia.app.transfer.busyness.transfer.bo.NettyLogger;
import com.quavetia.app.transfer.busyness.transfer.build.BuildConnection;
import com.quavetia.app.transfer.busyness.transfer.servlet.ServletSession;
import com.quavetia.app.transfer.busyness.transfer.servlet.ServletSessionBuilder;
import com.quavetia.app.transfer.busyness.transfer.servlet.ServletShareApk;
import com.quavetia.app.transfer.utils.NetUtils;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.http.HttpObjectAggregator;
import io.netty.handler.codec.http.HttpServerCodec;
import io.netty.handler.stream.ChunkedWriteHandler;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.util.HashMap;
import java.util.List;

public class TransferServer {

    public final int port;
    public final ChannelFuture channel;
    public final EventLoopGroup bossGroup;
    public final EventLoopGroup workerGroup;
    public final ResourceCallback resourceCallback;
    public final ServerBootstrap bootstrap;
    public ServerInfo localKey;

    /**
     * Largest aggregated HTTP message in bytes: 64 × 1024 × 1024 = 67,108,864;
     * HttpObjectAggregator rejects anything bigger.
     */
    public final int maxContentLength = 64 * 1024 * 1024;

    /**
     * Pending connections keyed by remote IP. One connection can sit under several keys, and a
     * later registration for the same IP replaces the earlier one.
     */
    public final HashMap<String, BuildConnection> waitingConnection
            = new HashMap<>();

    public TransferServer(int port, ResourceCallback callback)
            throws InterruptedException {

        this.port = port;
        resourceCallback = callback;
        refreshKey();

        //替换日志打印方式
        InternalLoggerFactory.setDefaultFactory(new InternalLoggerFactory() {
            // The factory is process-wide: every Netty logger created after this is a NettyLogger,
            // whatever its name.
            @Override
            public InternalLogger newInstance(String name) {
                return new NettyLogger();
            }
        });
        bossGroup = new NioEventLoopGroup();
        workerGroup = new NioEventLoopGroup();
        bootstrap = new ServerBootstrap();
        bootstrap.group(bossGroup, workerGroup)
                .channel(NioServerSocketChannel.class)
                .childHandler(initializer);

        // Blocks until the bind finishes; a port already in use throws here, after both event
        // loop groups are shut down.
        try {
            channel = bootstrap.bind(port).sync();
        } catch (Exception e) {
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
            throw e;
        }
    }

    /**
     * Rebuilds the address info from the current local IP and the bound port. Sockets accepted
     * afterwards get the new object, while pipelines already built keep the one they were given.
     */
    public ServerInfo refreshKey() {
        this.localKey = ServerInfo.local(NetUtils.localIp(), port);
        return this.localKey;
    }

    public ServerInfo getLocalKey() {
        return localKey;
    }

    /**
     * Runs once per accepted socket, before any of its data is read. Handlers run in the order
     * added: bytes are decoded into HTTP parts, joined into one full request, and routed by the
     * dispatcher, while the chunked writer lets responses stream large bodies. Each socket gets
     * servlets bound to its own remote IP.
     */
    public final ChannelInitializer<SocketChannel> initializer = new ChannelInitializer<SocketChannel>() {

        @Override
        public void initChannel(SocketChannel ch) throws Exception {

            String ip = ch.remoteAddress()
                    .getAddress().getHostAddress();
            ChannelPipeline pipeline = ch.pipeline();

            // 解码和编码
            pipeline.addLast(new HttpServerCodec());
            // 主要是将同一个http请求或响应的多个消息对象变成一个 fullHttpRequest完整的消息对象
            pipeline.addLast("http-aggregator", new HttpObjectAggregator(maxContentLength));
            // 主要用于处理大数据流, 比如一个1G大小的文件如果你直接传输肯定会撑暴jvm内存的; 加上这个handler,我们就不用考虑这个问
            // 题了
            pipeline.addLast(new ChunkedWriteHandler());

            HttpDispatcher dispatcher = HttpDispatcher.Factory
                    .start()
                    .with(new ServletSessionBuilder(
                            ip, localKey, buildCallback))
                    .with(new ServletSession(ip, resourceCallback))
                    .with(new ServletShareApk(ip, resourceCallback.getAppSourceDir()))
                    .build();

            pipeline.addLast(dispatcher);
        }
    };

    /**
     * With the "auto-connect" preference on, a build request is answered at once and only the
     * outcome is logged. Otherwise an event is broadcast so another part of the app can decide.
     * Cancel and completion both drop the connection's map entries.
     */
    public final ServletSessionBuilder.BuildCallback buildCallback = new ServletSessionBuilder.BuildCallback() {

        @Override
        public void onBuildRequestCome(BuildConnection connection) {
            if (PreferStore.get().getBoolean("auto-connect", false)) {
                connection.requestSession().subscribe(clientSession ->
                                Log.d("TransferServer", "create session success"),
                        exception -> Log.d("TransferServer", "connect fail: " + exception.getMessage()));
            } else {
                //广播事件
                BuildRequestComeEvent.notifyBuildRequestComeEvent(connection);
            }
        }

        @Override
        public void onBuildCancel(BuildConnection connection) {
            removeWaitConnection(connection);
        }

        @Override
        public void onBuildComplete(BuildConnection connection) {
            removeWaitConnection(connection);
        }

        @Override
        public BuildConnection getWaitingConnection(String ip) {
            return waitingConnection.get(ip);
        }
    };

    /**
     * Registers the connection under its primary IP and under every IP the remote lists. An empty
     * primary IP registers nothing, not even the listed IPs. Example: primary A with listed [A, B]
     * leaves keys A and B, both mapping to this connection.
     */
    public void waitForSessionBuildRequest(BuildConnection sessionRequest) {
        String ip = sessionRequest.getRemoteIp();
        List<String> ips = sessionRequest.remote.getIps();
        if(TextUtils.isEmpty(ip)){
            Log.e("TransferServer", "can not register connection with none empty Ip");
            return;
        }
        waitingConnection.put(ip, sessionRequest);
        for(String listedIp: ips){
            waitingConnection.put(listedIp, sessionRequest);
        }
    }

    /**
     * Removes the primary IP and the remote's listed IPs, the keys added in
     * waitForSessionBuildRequest.
     */
    public final void removeWaitConnection(BuildConnection connection){
        // Removal goes by key alone, so an entry that another connection later registered under
        // one of these IPs is removed too.
        waitingConnection.remove(connection.getRemoteIp());
        List<String> ips = connection.remote.getIps();
        for(String listedIp: ips){
            waitingConnection.remove(listedIp);
        }
    }


    /**
     * Waits for the listening channel to close, then asks both event loop groups to shut down
     * without waiting for them.
     */
    public void destroy() throws InterruptedException {

        if (channel != null) {
            channel.channel().close().sync();
            bossGroup.shutdownGracefully();
            workerGroup.shutdownGracefully();
        }
    }

    /**
     * Supplies what the per-socket servlets need from the Android side: a content resolver, and
     * the APK path that the share servlet receives.
     */
    public interface ResourceCallback {
        ContentResolver getResolver();

        String getAppSourceDir();
    }

}
