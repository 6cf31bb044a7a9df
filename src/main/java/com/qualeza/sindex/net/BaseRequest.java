/*
 * Subclasses fill a shared RequestParams through prepare, and getType reports what data parses
 * into. data and cacheData hold the network and cached payloads, and parse picks one by where the
 * response came from.
 */
package com.qualeza.sindex.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 请求基类：子类在 configure 或 fillParams 中填写地址、方式和参数，T 为 data 解析成的类型
 */
public abstract class BaseRequest<T> {

    public RequestParams params = new RequestParams();
    /** 网络返回的数据 */
    public Object data;
    /** 缓存中的数据 */
    public Object cacheData;
    public PageInfo page;

    /**
     * ApiCall 在发请求前调用：子类覆盖的是哪一个，就由哪一个填写参数
     */
    public void prepare(RequestParams params) {
        // configure runs first, so fillParams can read or overwrite what configure set.
        configure(params);
        fillParams(params);
    }

    public void configure(RequestParams params) {
    }

    public void fillParams(RequestParams params) {
    }

    /**
     * data 解析成的类型：子类声明的类型参数；没有类型参数时为 null，data 保留原字符串
     */
    public Type getType() {
        // Example: a class extending AccountRequest is stepped over, then AccountRequest's
        // BaseRequest<AccountRsp> gives AccountRsp. A raw BaseRequest supertype is not
        // parameterized, so the loop reaches BaseRequest and returns null.
        for (Class<?> c = getClass(); c != BaseRequest.class; c = c.getSuperclass()) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == BaseRequest.class) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        return null;
    }

    public Object parse(DataFrom from) {
        return from == DataFrom.Cache ? cacheData : data;
    }
}
