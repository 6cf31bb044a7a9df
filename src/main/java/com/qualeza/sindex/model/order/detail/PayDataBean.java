/*
 * Holds remaining amounts as text and the nested installment data wrapped in LekaDataBean.
 */
package com.qualeza.sindex.model.order.detail;

import com.qualeza.sindex.model.common.leka.LekaDataBean;

public class PayDataBean {
    public String remain_amount;
    public String fql_remain_amount;
    public LekaDataBean leka_data;
}
