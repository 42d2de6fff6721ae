/*
 * Adds app-identifying headers (platform, package name, version code and channel) to each OkHttp
 * request once attachAgent has supplied them; until then requests pass through unchanged. A single
 * shared instance is reached through get().
 */
package com.quavetia.app.base.user.service;

import android.app.Application;

import androidx.annotation.NonNull;

import com.quavetia.app.base.utils.PackageUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AgentInterceptor implements Interceptor {

    /**
     * The holder class is loaded on the first get() call, which is when the single instance is
     * created.
     */
    public static class SingleHelper {
        public static final AgentInterceptor instance = new AgentInterceptor();
    }
    public String pkgName = null;
    public String versionCode = null;
    public String channel = null;

    private AgentInterceptor() {
    }

    public static AgentInterceptor get() {
        return SingleHelper.instance;
    }

    /**
     * Must run before requests are expected to carry the headers; the version code is stored as a
     * decimal string.
     */
    public void attachAgent(@NonNull Application app, String channel) {
        versionCode = String.valueOf(PackageUtil.getVersionCode(app));
        pkgName = app.getPackageName();
        this.channel = channel;
    }

    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // Fields are copied to locals once, so a single request is built from the values read at
        // that moment.
        String pkgName = this.pkgName;
        String verCode = versionCode;
        String channel = this.channel;
        Request request = chain.request();
        // pkgName stands in for all three fields: while it is null, no header is added.
        if (pkgName == null) {
            return chain.proceed(request);
        }
        Request.Builder requestBuilder = request.newBuilder()
                .addHeader("platform", "android")
                .addHeader("pkgName", pkgName)
                .addHeader("verCode", verCode)
                .addHeader("channel", channel);
        return chain.proceed(requestBuilder.build());
    }

}
