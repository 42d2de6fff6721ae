/*
 * Adds an x-auth-token header carrying the token from attachToken to each OkHttp request; while
 * the token is null, requests go out unchanged.
 */
package com.quavetia.app.base.user.service;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoginInterceptor implements Interceptor {

    public String loginToken = null;

    public void attachToken(String token) {
        this.loginToken = token;
    }


    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        // The token is read once, so one request uses a single consistent value.
        String token = loginToken;
        Request request = chain.request();
        if (token == null) {
            return chain.proceed(request);
        }
        Request.Builder requestBuilder = request.newBuilder()
                .addHeader("x-auth-token", token);
        return chain.proceed(requestBuilder.build());
    }

}
