package com.qualeza.sindex.net.api.collection;

import java.util.List;

/**
 * 尺码收藏id请求的包装数据
 */
public class CollectionIds {
    /*
    * 尺码收藏的id
    * */
    public List<Integer> ids;
}
