/*
 * Routes each complete HTTP request from a Netty pipeline to a handler method on a registered
 * servlet object. Factory collects the servlets, and build() scans each one by reflection. A
 * method whose parameters are exactly (ChannelHandlerContext, FullHttpRequest) and that carries a
 * Retrofit @GET, @POST or @PUT annotation is stored under that HTTP method and the annotation's
 * path. For each request, the method and the exact URI select the entry, the "session" header is
 * handed to the servlet, and the handler is invoked. No entry gives 404 and a failed invocation
 * gives 500, and each is followed by closing the connection.
 */
package com.quavetia.app.transfer.busyness.transfer;

import android.util.Log;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.codec.http.DefaultHttpResponse;
import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaders;
import io.netty.handler.codec.http.HttpMethod;
import io.netty.handler.codec.http.HttpResponseStatus;
import io.netty.handler.codec.http.HttpVersion;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public class HttpDispatcher extends SimpleChannelInboundHandler<FullHttpRequest> {

    public final static String tag = HttpDispatcher.class.getSimpleName();

    /**
     * Pairs a servlet instance with one of its handler methods, so the method is later called on
     * that same object.
     */
    public static class ServletMethods {
        public final HttpServlet servlet;
        public final Method method;

        private ServletMethods(HttpServlet servlet, Method method) {
            this.servlet = servlet;
            this.method = method;
        }

        public void invoke(ChannelHandlerContext ctx, FullHttpRequest request) throws InvocationTargetException, IllegalAccessException {
            // Lets handlers that are private, or in a non-public class, be invoked; exceptions
            // thrown inside the handler arrive wrapped in InvocationTargetException.
            method.setAccessible(true);
            method.invoke(servlet, ctx, request);
        }
    }

    // <Http Method, <Url, API>>
    public final HashMap<HttpMethod, HashMap<String, ServletMethods>> methodCallMap = new HashMap<>();

    @Override
    public void channelRead0(ChannelHandlerContext ctx, FullHttpRequest msg) throws Exception {
        dispatchHttpRequest(ctx, msg);
    }

    public final void dispatchHttpRequest(ChannelHandlerContext ctx, FullHttpRequest request) {
        String requestUri = request.uri();
        HttpMethod requestMethod = request.method();
        // The lookup key is request.uri() as received, so "/info?x=1" does not match a handler
        // registered for "/info".
        HashMap<String, ServletMethods> map = methodCallMap.get(requestMethod);
        ServletMethods servletMethods = null;
        if (map != null) {
            servletMethods = map.get(requestUri);
        }
        if (servletMethods == null) {
            Log.d(tag, "not mapping: " + requestMethod.name() + " : " + requestUri);
            DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.NOT_FOUND);
            ctx.writeAndFlush(response);
            ctx.close();
        } else {
            HttpHeaders header = request.headers();
            if (header != null) {
                String sessionId = header.get("session");
                // The session is set on the servlet object before the call, so the handler can
                // read it through getSessionId.
                servletMethods.servlet.setSessionId(sessionId);
            }
            try {
                servletMethods.invoke(ctx, request);
            } catch (InvocationTargetException | IllegalAccessException e) {
                Log.d(tag, "invoke fail: " + e.getMessage());
                e.printStackTrace();

                // 执行方法的时候出现不可预料的错误，直接返回默认答复
                DefaultHttpResponse response = new DefaultHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.INTERNAL_SERVER_ERROR);
                ctx.writeAndFlush(response);
                ctx.close();
            }
        }
    }

    public final void registerHttpMethod(HttpServlet servlet) {
        Class<? extends HttpServlet> servletClass = servlet.getClass();
        // getDeclaredMethods lists only methods declared on the servlet's own class, so handlers
        // inherited from a superclass are not registered.
        Method[] classMethods = servletClass.getDeclaredMethods();
        for (Method method : classMethods) {
            Class<?>[] paramList = method.getParameterTypes();
            if (paramList.length != 2) {
                // 方法参数个数必须是2个
                continue;
            }
            if (!ChannelHandlerContext.class.equals(paramList[0])) {
                continue;
            }
            if (!FullHttpRequest.class.equals(paramList[1])) {
                continue;
            }
            // 取出被注解标示的各 Http Method 方法
            Annotation[] annotations = method.getDeclaredAnnotations();
            // A method may carry several of these annotations and is then registered once for each
            // HTTP method.
            for (Annotation annotation : annotations) {
                if (annotation instanceof POST) {
                    // 是 post 请求
                    POST post = ((POST) annotation);
                    String url = post.value();
                    putHttpCallback(HttpMethod.POST, url, servlet, method);
                } else if (annotation instanceof GET) {
                    // 是 get 请求
                    GET get = ((GET) annotation);
                    String url = get.value();
                    putHttpCallback(HttpMethod.GET, url, servlet, method);
                } else if (annotation instanceof PUT) {
                    // 是 put 请求
                    PUT put = ((PUT) annotation);
                    String url = put.value();
                    putHttpCallback(HttpMethod.PUT, url, servlet, method);
                }
            }
        }
    }

    public final void putHttpCallback(HttpMethod httpMethod, String url, HttpServlet caller, Method callback) {
        HashMap<String, ServletMethods> map = methodCallMap.get(httpMethod);
        if (map == null) {
            map = new HashMap<>();
            methodCallMap.put(httpMethod, map);
        }
        ServletMethods servletMethods = map.get(url);
        // The first registration of a method and path wins; a later duplicate, for example from a
        // second servlet added to the Factory, is logged and dropped.
        if (servletMethods != null) {
            Log.e(tag, "path callback repeat");
            return;
        }
        map.put(url, new ServletMethods(caller, callback));
    }

    public static class Factory {

        public final List<HttpServlet> servlets = new ArrayList<>();

        public static Factory start() {
            return new Factory();
        }

        public Factory with(HttpServlet servlet) {
            servlets.add(servlet);
            return this;
        }

        public HttpDispatcher build() {
            HttpDispatcher dispatcher = new HttpDispatcher();
            // Servlets are registered in the order they were added, which decides the winner when
            // two of them declare the same route.
            for (int i = 0; i < servlets.size(); ++i) {
                HttpServlet servlet = servlets.get(i);
                dispatcher.registerHttpMethod(servlet);
            }
            return dispatcher;
        }
    }
}
