/*
 * Runs one BaseRequest once on the shared OkHttp executor, reading from DBCache, the network or
 * both according to a CachePolicy, and posts each result to the UI thread. Both loaders call
 * request.prepare to fill the RequestParams and store the decoded body in request.cacheData or
 * request.data, which ApiResponse.parseBody later reads through the request. Network bodies are
 * unwrapped from their JSON envelope, decoded with Gson to the request's type and, when a cache
 * key is set, written to DBCache for later cache reads. The cancelled flag is only checked before
 * posting a callback.
 */
package com.qualeza.sindex.net;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.qualeza.sindex.db.DBCache;
import com.peltatec.base.thread.ThreadHelper;
import com.peltatec.base.util.NetUtil;
import com.google.gson.Gson;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 请求协议接口类
 */
public class ApiCall {

    private Object tag;
    private okhttp3.Call call;
    private boolean executed;
    /**
     * Read on the worker thread in notifyCallback; volatile so that a cancel set from another
     * thread is seen.
     */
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
        // prepare runs before every load, so CACHE_NET and a CACHE_PRIORITY cache miss call it
        // twice for one execution.
        request.prepare(request.params);
        RequestParams params = request.params;
        if (TextUtils.isEmpty(params.url)) {
            throw new NullPointerException("协议api不能为空");
        }
        //有缓存键
        if (!TextUtils.isEmpty(params.cacheKey)) {
            // The key is url, an underscore and cacheKey, the same key loadFromNet writes; e.g.
            // url /items and key p1 give /items_p1.
            String cache = DBCache.instance.getCache(params.url + "_" + params.cacheKey);
            if (!TextUtils.isEmpty(cache)) {
                try {
                    Gson gson = new Gson();
                    Type type = request.getType();
                    // With no request type the raw JSON string is kept; a Gson failure leaves code
                    // and success at their failure defaults.
                    if (type == null) {
                        request.cacheData = cache;
                    } else {
                        request.cacheData = gson.fromJson(cache, type);
                    }
                    rsp.code = ResultCode.SUCCESS;
                    rsp.success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // With no cache key or no entry, rsp keeps UNKNOWN_ERROR and success false, which makes
        // CACHE_PRIORITY fall through to the network.
        return rsp;
    }

    /**
     * 从网络加载请求：准备参数，构建请求，转化请求结果
     */
    private ApiResponse loadFromNet() {
        ApiResponse rsp = new ApiResponse(request, DataFrom.Net);
        request.prepare(request.params);
        // With no connection this returns NET_UNAVAILABLE before any request is built.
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
            final Request.Builder requestBuilder = new Request.Builder();
            if (tag != null) {
                requestBuilder.tag(tag);
            }
            if (RequestMethod.GET == request.params.method) {
                boolean first = true;
                // GET parameters are URL-encoded into the query in map iteration order; e.g. a=1
                // and b="x y" give url?a=1&b=x+y.
                for (String key : mapParams.keySet()) {
                    if (!first) {
                        params.append("&");
                    } else {
                        params.append("?");
                        first = false;
                    }
                    params.append(key).append("=").append(URLEncoder.encode(mapParams.get(key).toString()));
                }
                requestBuilder.url(params.toString());
            } else {
                if (request.params.multipart) {
                    final MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                    multipartBuilder.setType(MultipartBody.FORM);
                    for (String key : mapParams.keySet()) {
                        if (mapParams.get(key) instanceof File) {
                            File file = (File) mapParams.get(key);
                            if (file != null) {
                                RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), file);
                                multipartBuilder.addFormDataPart(key, file.getName(), fileBody);
                            }
                        } else {
                            multipartBuilder.addFormDataPart(key, mapParams.get(key).toString());
                        }
                    }
                    requestBuilder.url(params.toString());
                    requestBuilder.post(multipartBuilder.build());
                } else {
                    // Non-multipart bodies are form-encoded; DELETE and PUT carry the form body,
                    // and any other method POSTs it.
                    final FormBody.Builder formBody = new FormBody.Builder();
                    for (String key : mapParams.keySet()) {
                        formBody.add(key, mapParams.get(key).toString());
                    }
                    if (RequestMethod.DELETE == request.params.method) {
                        requestBuilder.url(params.toString());
                        requestBuilder.delete(formBody.build());
                    } else if (RequestMethod.PUT == request.params.method) {
                        requestBuilder.url(params.toString());
                        requestBuilder.put(formBody.build());
                    } else {
                        requestBuilder.url(params.toString());
                        requestBuilder.post(formBody.build());
                    }
                }
            }
            requestBuilder.build();
            call = NetClient.getClient().newCall(requestBuilder.build());
            LogUtils.d(params.toString());
        } catch (Exception e) {
            e.printStackTrace();
            rsp.code = ResultCode.REQUEST_ERROR;
            return rsp;
        }
        try {
            // Blocking call; it runs on the executor thread started by execute.
            Response response = call.execute();
            rsp.httpCode = response.code();
            if (response.isSuccessful()) {
                String ret = response.body().string();
                LogUtils.json(ret);
                JSONObject jb = new JSONObject(ret);
                // A 2xx status sets code to SUCCESS even if the body's success field is false, so
                // callers check both.
                rsp.code = ResultCode.SUCCESS;
                if (jb.has("message")) {
                    rsp.message = jb.optString("message");
                } else if (jb.has("message")) {
                    rsp.message = jb.optString("message");
                }
                if (jb.has("success")) {
                    rsp.success = jb.optBoolean("success");
                }
                // Sign-in and oauth responses keep only their user object, rewrapped as
                // {"user":...} to match LoginRsp, and are always marked successful.
                if ("/users/sign_in.json".equals(request.params.url) || "/api/my/oauth".equals(request.params.url)) {
                    ret = "{\"user\":" + jb.optString("user") + "}";
                    rsp.success = true;
                } else {
                    // Other responses are unwrapped to their data field when present; otherwise
                    // the whole body is decoded.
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
                    // A Gson failure falls back to the raw string, so request.data may not be of
                    // the request's type.
                    try {
                        request.data = gson.fromJson(ret, type);
                    } catch (Exception e2) {
                        request.data = ret;
                    }
                }
                if (!TextUtils.isEmpty(page)) {
                    request.page = gson.fromJson(page, PageInfo.class);
                }
                // Only the unwrapped body is cached, so cache reads decode the same shape as
                // network reads.
                if (rsp.code == ResultCode.SUCCESS && !TextUtils.isEmpty(request.params.cacheKey) && !TextUtils.isEmpty(ret)) {
                    DBCache.instance.putCache(request.params.url + "_" + request.params.cacheKey, ret);
                }
            } else {
                String ret = response.body().string();
                LogUtils.json(ret);
                JSONObject jb = new JSONObject(ret);
                // Non-2xx responses report the HTTP status as the code, e.g. 401 equals
                // ResultCode.UNAUTHORIZED, with the body's error text as the message.
                rsp.code = rsp.httpCode;
                if (jb.has("error")) {
                    rsp.message = jb.optString("error");
                }
                LogUtils.d("----------------> response error code:" + rsp.code);
            }
        } catch (Exception e) {
            // I/O, body or JSON failures, including an error body that is not JSON, end as
            // RESPONSE_ERROR and keep any httpCode already read.
            rsp.code = ResultCode.RESPONSE_ERROR;
            e.printStackTrace();
        }
        return rsp;
    }

    /**
     * 构建URL
     */
    public String buildUrl(String url) {
        // Relative paths get the API host in front; absolute http or https URLs pass through
        // unchanged.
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
    public void execute(final CachePolicy policy, final ResultCallback callback) {
        // The check and the set share one lock, so two threads cannot both run the same call.
        synchronized (this) {
            if (executed)
                throw new IllegalStateException("该协议对象已经执行过");
            executed = true;
        }
        NetClient.getClient().dispatcher().executorService().execute(() -> {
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
                        if (rsp.success) {
                            dataFrom = DataFrom.Cache;
                        } else {
                            rsp = loadFromNet();
                            dataFrom = DataFrom.Net;
                        }
                    } else {
                        // CACHE_NET, and any other policy value, notifies twice: first the cache
                        // result, even a failed one, then the network result.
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
            // Callbacks always run on the UI thread; cancelled is checked when posting, not when
            // the callback runs.
            ThreadHelper.runOnUiThread(() -> {
                        int code = rsp == null ? ResultCode.UNKNOWN_ERROR : rsp.code;
                        callback.onResult(code, rsp, dataFrom);
                    }
            );
        }
    }
}
