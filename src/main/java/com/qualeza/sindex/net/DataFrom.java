/*
 * Tells a callback whether its ApiResponse came from the network or the cache.
 */
package com.qualeza.sindex.net;

/**
 * 结果信息：来源于：网络和缓存
 */
public enum DataFrom {
    Net, Cache
}
