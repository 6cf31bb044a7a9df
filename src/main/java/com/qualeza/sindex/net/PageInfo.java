package com.qualeza.sindex.net;

/**
 * 分页信息
 */
public class PageInfo {
}
