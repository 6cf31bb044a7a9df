/*
 * Next page of second-hand products, held in requests.
 */
package com.qualeza.sindex.model.secondHand.index;

import com.qualeza.sindex.model.secondHand.product.SecondProductBean;

import java.util.List;

public class SecondLoadMoreRsp {
    public List<SecondProductBean> requests;
}
