package com.qualeza.sindex.net;

import android.text.TextUtils;

import com.blankj.a_2;
import com.qualeza.sindex.db.DBCache;
import com.peltatec.base.thread.ThreadUtils;
import com.peltatec.base.util.NetUtil;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.p;
import okhttp3.t;
import okhttp3.u;
import okhttp3.x;
import okhttp3.y;
import okhttp3.z;

import org.json.JSONObject;

/**
 * 请求协议接口类
 */
public class ApiCall {

    private Object tag;
    private okhttp3.e_2 call;
    private boolean executed;
    volatile boolean cancelled;
    BaseRequest request;

    /**
     * 构造器，必须有：tag和请求对象
     *
     * @param tag     外部传的标签，设置到请求上
     * @param request 具体的请求
     */
    public ApiCall(Object tag, BaseRequest request) {
        this.tag = tag;
        this.request = request;
    }

    /**
     * 从缓存加载请求
     */
    private ApiResponse loadFromCache() {
        ApiResponse rsp = new ApiResponse(request, DataFrom.Cache);
        request.prepare(request.params);
        RequestParams params = request.params;
        if (TextUtils.isEmpty(params.url)) {
            throw new NullPointerException("协议api不能为空");
        }
        //有缓存键
        if (!TextUtils.isEmpty(params.cacheKey)) {
            String cache = DBCache.instance.getCache(params.url + "_" + params.cacheKey);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    Gson gson = new Gson();
                    Type type = request.getType();
                    if (type == null) {
                        request.cacheData = cache;
                    } else {
                        request.cacheData = gson.fromJson(cache, type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rsp;
    }

    /**
     * 从网络加载请求：准备参数，构建请求，转化请求结果
     */
    private ApiResponse loadFromNet() {
        ApiResponse rsp = new ApiResponse(request, DataFrom.Net);
        request.prepare(request.params);
        if (NetUtil.getNetType() == NetUtil.NetType.NULL) {
            rsp.code = ResultCode.NET_UNAVAILABLE;
            return rsp;
        }
        try {
            String url = buildUrl(request.params.url);
            if (TextUtils.isEmpty(url)) {
                throw new NullPointerException("协议api不能为空");
            }
            final StringBuilder params = new StringBuilder();
            params.append(url);
            Map<String, Object> mapParams = request.params.getParams();
            final x.a_2 requestBuilder = new x.a_2();
            if (tag != null) {
                requestBuilder.a(tag);
            }
            if (RequestMethod.GET == request.params.method) {
                boolean first = true;
                for (String key : mapParams.keySet()) {
                    if (!first) {
                        params.append("&");
                    } else {
                        params.append("?");
                        first = false;
                    }
                    params.append(key).append("=").append(URLEncoder.encode(mapParams.get(key).toString()));
                }
                requestBuilder.b(params.toString());
            } else {
                if (request.params.multipart) {
                    final u.a_2 multipartBuilder = new u.a_2();
                    multipartBuilder.a(u.f);
                    for (String key : mapParams.keySet()) {
                        if (mapParams.get(key) instanceof File) {
                            File file = (File) mapParams.get(key);
                            if (file != null) {
                                y fileBody = y.a(t.a("image/*"), file);
                                multipartBuilder.a(key, file.getName(), fileBody);
                            }
                        } else {
                            multipartBuilder.a(key, mapParams.get(key).toString());
                        }
                    }
                    requestBuilder.b(params.toString());
                    requestBuilder.b(multipartBuilder.a());
                } else {
                    final p.a_2 formBody = new p.a_2();
                    for (String key : mapParams.keySet()) {
                        formBody.a(key, mapParams.get(key).toString());
                    }
                    if (RequestMethod.DELETE == request.params.method) {
                        requestBuilder.b(params.toString());
                        requestBuilder.a(formBody.a());
                    } else if (RequestMethod.PUT == request.params.method) {
                        requestBuilder.b(params.toString());
                        requestBuilder.c(formBody.a());
                    } else {
                        requestBuilder.b(params.toString());
                        requestBuilder.b(formBody.a());
                    }
                }
            }
            requestBuilder.a();
            call = NetClient.getClient().a(requestBuilder.a());
            a_2.a(params.toString());
        } catch (Exception e) {
            e.printStackTrace();
            rsp.code = ResultCode.REQUEST_ERROR;
            return rsp;
        }
        try {
            z response = call.T();
            rsp.httpCode = response.c();
            if (response.f()) {
                String ret = response.a().string();
                a_2.e(ret);
                JSONObject jb = new JSONObject(ret);
                rsp.code = ResultCode.SUCCESS;
                if (jb.has("message")) {
                    rsp.message = jb.optString("message");
                } else if (jb.has("message")) {
                    rsp.message = jb.optString("message");
                }
                if (jb.has("success")) {
                    rsp.success = jb.optBoolean("success");
                }
                if ("/users/sign_in.json".equals(request.params.url) || "/api/my/oauth".equals(request.params.url)) {
                    ret = "{\"user\":" + jb.optString("user") + "}";
                    rsp.success = true;
                } else {
                    if (jb.has("data")) {
                        ret = jb.optString("data");
                    }
                }
                String page = jb.optString("page");
                Gson gson = new Gson();
                Type type = request.getType();
                if (type == null) {
                    request.data = ret;
                } else {
                    try {
                        request.data = gson.fromJson(ret, type);
                    } catch (Exception e2) {
                        request.data = ret;
                    }
                }
                if (!TextUtils.isEmpty(page)) {
                    request.page = gson.fromJson(page, PageInfo.class);
                }
                if (rsp.code == ResultCode.SUCCESS && !TextUtils.isEmpty(request.params.cacheKey) && !TextUtils.isEmpty(ret)) {
                    DBCache.instance.putCache(request.params.url + "_" + request.params.cacheKey, ret);
                }
            } else {
                String ret = response.a().string();
                a_2.e(ret);
                JSONObject jb = new JSONObject(ret);
                rsp.code = rsp.httpCode;
                if (jb.has("error")) {
                    rsp.message = jb.optString("error");
                }
                a_2.a("----------------> response error code:" + rsp.code);
            }
        } catch (Exception e) {
            rsp.code = ResultCode.RESPONSE_ERROR;
            e.printStackTrace();
        }
        return rsp;
    }

    /**
     * 构建URL
     */
    public String buildUrl(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = ApiHost.of("https://api.example") + url;
        }
        return url;
    }

    /**
     * 使用线程池方式来主动执行本次请求 如果请求对象已经被执行过，就会抛出IllegalStateException 异常
     *
     * @param policy   缓存策略：网络，缓存，先缓存在网络
     * @param callback 调用请求获取数据的回调
     */
    public void execute2(final CachePolicy policy, final ResultCallback callback) {
        synchronized (this) {
            if (executed)
                throw new IllegalStateException("该协议对象已经执行过");
            executed = true;
        }
        NetClient.getClient().g().a().execute(() -> {
                    ApiResponse rsp;
                    DataFrom dataFrom;
                    if (policy == CachePolicy.ONLY_CACHE) {
                        rsp = loadFromCache();
                        dataFrom = DataFrom.Cache;
                    } else if (policy == CachePolicy.ONLY_NET) {
                        rsp = loadFromNet();
                        dataFrom = DataFrom.Net;
                    } else if (policy == CachePolicy.CACHE_PRIORITY) {
                        rsp = loadFromCache();
                        if (rsp != null) {
                            dataFrom = DataFrom.Cache;
                        } else {
                            rsp = loadFromNet();
                            dataFrom = DataFrom.Net;
                        }
                    } else {
                        rsp = loadFromCache();
                        notifyCallback(callback, rsp, DataFrom.Cache);
                        rsp = loadFromNet();
                        dataFrom = DataFrom.Net;
                    }
                    notifyCallback(callback, rsp, dataFrom);
                }
        );
    }

    private void notifyCallback(final ResultCallback callback, final ApiResponse rsp, final DataFrom dataFrom) {
        if (callback != null && !cancelled) {
            ThreadUtils.runOnUiThread(() -> {
                        int code = rsp == null ? ResultCode.UNKNOWN_ERROR : rsp.code;
                        callback.onResult(code, rsp, dataFrom);
                    }
            );
        }
    }
}
