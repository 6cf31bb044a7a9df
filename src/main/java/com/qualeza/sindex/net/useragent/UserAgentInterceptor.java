/*
 * An OkHttp interceptor that stamps each request passing through it with a User-Agent made of a
 * fixed product token plus device brand, model and Android release.
 */
package com.qualeza.sindex.net.useragent;

import android.os.Build;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 向 http 请求信息中添加了 User Agent
 */
public class UserAgentInterceptor implements Interceptor {

    private final String userAgent;

    public UserAgentInterceptor() {
        // Built once per interceptor instance. For brand B, model M and release 13, the text reads
        // as the fixed prefix followed by (B M; Android 13 ).
        this.userAgent = "get/3.3.12 (" + Build.BRAND + " " + Build.MODEL + "; Android " + Build.VERSION.RELEASE + " )";
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // header replaces any User-Agent already on the request rather than adding a second one.
        builder.header("User-Agent", userAgent);
        builder.method(chain.request().method(), chain.request().body());
        return chain.proceed(builder.build());
    }
}
