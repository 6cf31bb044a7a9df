/*
 * Wraps a profit figure and a list of repayment rows under result_rows through the inner
 * ResultBean.
 */
package com.qualeza.sindex.model.common.leka;

import java.util.List;

public class LekaDataBean {
    public ResultBean result_rows;

    /**
     * Non-static inner class, so each instance belongs to an enclosing LekaDataBean.
     */
    public class ResultBean {
        public String profit;
        public List<LekaItemBean> cal_list;
    }
}
