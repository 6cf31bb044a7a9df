/*
 * Static entry point for network calls: each helper creates a fresh ApiCall and executes it with a
 * cache policy, and all calls share one lazily built OkHttpClient. That client carries a
 * user-agent interceptor, an in-memory cookie jar and a limit of ten concurrent requests, and its
 * dispatcher's executor also runs ApiCall's background work.
 */
package com.qualeza.sindex.net;

import com.qualeza.sindex.net.useragent.UserAgentInterceptor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

/**
 * 网络请求入口：创建http客户端，按缓存策略发起请求
 */
public class NetClient {

    public static ApiCall newCall(Object tag, BaseRequest request) {
        return new ApiCall(tag, request);
    }

    private static OkHttpClient client;

    /**
     * Double-checked lazy initialisation under the class lock; the first caller builds the client
     * and later callers reuse it.
     */
    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (NetClient.class) {
                if (client == null) {
                    final OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    // The connect, write and read timeouts are each 5 * 6 = 30 minutes.
                    builder.connectTimeout(5 * 6, TimeUnit.MINUTES);
                    builder.writeTimeout(5 * 6, TimeUnit.MINUTES);
                    builder.readTimeout(5 * 6, TimeUnit.MINUTES);
                    builder.addInterceptor(new UserAgentInterceptor());
                    // 内存中的cookie，所有请求共用服务器地址下的cookie
                    final CookieJar mMemoryCookieStore = new CookieJar() {
                        private final HashMap<HttpUrl, List<Cookie>> cookieStore = new HashMap<HttpUrl, List<Cookie>>();

                        @Override
                        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            // 新的cookie替换同名的旧cookie，其余的保留
                            List<Cookie> kept = new ArrayList<>(loadForRequest(url));
                            for (Cookie cookie : cookies) {
                                // Iterates backward so that removing an entry does not shift
                                // indexes still to be checked.
                                for (int i = kept.size() - 1; i >= 0; i--) {
                                    if (kept.get(i).name().equals(cookie.name())) kept.remove(i);
                                }
                            }
                            kept.addAll(cookies);
                            cookieStore.put(url, cookies);
                            // The merged list is stored under the API host URL, which
                            // loadForRequest reads for every request whatever url it is given;
                            // e.g. stored a=1,b=2 and then a response setting b=3 gives a=1,b=3.
                            cookieStore.put(HttpUrl.parse(ApiHost.of("https://api.example")), kept);
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            List<Cookie> cookies = cookieStore.get(HttpUrl.parse(ApiHost.of("https://api.example")));
                            if (cookies == null) {
                                cookies = new ArrayList<>();
                            }
                            return cookies;
                        }
                    };
                    builder.cookieJar(mMemoryCookieStore);
                    client = builder.build();
                    client.dispatcher().setMaxRequests(10);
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
        newCall(tag, request).execute(policy, cb);
    }

    /**
     * 请求网络
     */
    public static void requestNet(ResultCallback cb, BaseRequest request) {
        // Network only: there is no cache read, and the result is cached only if the request has a
        // cache key.
        requestWithTag(null, cb, CachePolicy.ONLY_NET, request);
    }
}
