/*
 * Wraps collected items in the single list field datas.
 */
package com.qualeza.sindex.model.collection;

import java.util.List;

public class CollectionRsp {
    public List<CollectionBean> datas;
}
