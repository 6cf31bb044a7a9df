package com.qualeza.sindex.model;

import java.util.List;

/**
 * Response holder carrying only a list of integer collection_sku_ids.
 */
public class SyncDataRsp {

    public List<Integer> collection_sku_ids;
}
