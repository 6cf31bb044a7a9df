/*
 * Trade-record list, held as SaleOrderBean items in orders.
 */
package com.qualeza.sindex.model.personal.sale;

import java.util.List;

public class SaleOrderRsp {

    public List<SaleOrderBean> orders;

}
