/*
 * Chooses where ApiCall.execute reads from: cache, network or both.
 */
package com.qualeza.sindex.net;

public enum CachePolicy {
    ONLY_CACHE,//只加载缓存
    ONLY_NET,//只加载网络
    CACHE_NET,//先加载缓存后加载网络，分两次回调
    CACHE_PRIORITY//优先加载缓存，缓存不存在，再加载网络
}
