/*
 * Names list loading situations such as first entry, pull-to-refresh and paging.
 */
package com.qualeza.sindex.net;

public enum LoadType {
    FIRST_IN,//第一次进入
    PULL_DOWN,//下拉刷新
    PULL_UP,//上拉加载更多
    CACHE_PRIORITY,//优先加载缓存
    ONLY_CACHE//仅仅加载缓存
}
