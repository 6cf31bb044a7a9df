package com.qualeza.sindex.net;

import com.qualeza.sindex.net.useragent.UserAgentInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.l;
import okhttp3.m;
import okhttp3.v;

/**
 * 网络请求入口：创建http客户端，按缓存策略发起请求
 */
public class NetClient {

    public static ApiCall newCall(Object tag, BaseRequest request) {
        return new ApiCall(tag, request);
    }

    private static v client;

    public static v getClient() {
        if (client == null) {
            synchronized (NetClient.class) {
                if (client == null) {
                    final v.b_2 builder = new v.b_2();
                    builder.a(5 * 6, TimeUnit.MINUTES);
                    builder.c(5 * 6, TimeUnit.MINUTES);
                    builder.b(5 * 6, TimeUnit.MINUTES);
                    builder.a(new UserAgentInterceptor());
                    // 内存中的cookie，所有请求共用服务器地址下的cookie
                    final m mMemoryCookieStore = new m() {
                        private final HashMap<HttpUrl, List<l>> cookieStore = new HashMap<HttpUrl, List<l>>();

                        @Override
                        public void a(HttpUrl url, List<l> cookies) {
                            cookieStore.put(url, cookies);
                            cookieStore.put(HttpUrl.d(ApiHost.of("https://api.example")), cookies);
                        }

                        @Override
                        public List<l> a(HttpUrl url) {
                            List<l> cookies = cookieStore.get(HttpUrl.d(ApiHost.of("https://api.example")));
                            if (cookies == null) {
                                cookies = new ArrayList<>();
                            }
                            return cookies;
                        }
                    };
                    builder.a(mMemoryCookieStore);
                    client = builder.a();
                    client.g().a(10);
                }
            }
        }
        return client;
    }

    /**
     * 按指定缓存策略发起请求
     */
    public static void request(ResultCallback cb, CachePolicy policy, BaseRequest request) {
        requestWithTag(null, cb, policy, request);
    }

    /**
     * 带标签发起请求
     */
    public static void requestWithTag(Object tag, ResultCallback cb, CachePolicy policy, BaseRequest request) {
        newCall(tag, request).execute2(policy, cb);
    }

    /**
     * 请求网络
     */
    public static void requestNet(ResultCallback cb, BaseRequest request) {
        requestWithTag(null, cb, CachePolicy.ONLY_NET, request);
    }
}
