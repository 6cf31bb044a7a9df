/*
 * List of in-sale items, held under the name requests.
 */
package com.qualeza.sindex.model.personal.sale;

import java.util.List;

public class InSaleRsp {

    public List<InSaleBean> requests;
}
