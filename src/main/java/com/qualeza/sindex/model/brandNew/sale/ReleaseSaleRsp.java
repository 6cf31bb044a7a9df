package com.qualeza.sindex.model.brandNew.sale;

/**
 * Holds account_remain_amount and deposit_amount as floats and request_ids as one string.
 */
public class ReleaseSaleRsp {

    public float account_remain_amount;
    public float deposit_amount;
    public String request_ids;
}
