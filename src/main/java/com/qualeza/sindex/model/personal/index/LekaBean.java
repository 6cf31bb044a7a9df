package com.qualeza.sindex.model.personal.index;

import com.qualeza.sindex.model.personal.account.BillBean;
import com.qualeza.sindex.model.personal.account.CreditBean;

/**
 * Nested under ProfileRsp.ixlelor_data; agent arrives as a number such as 1.
 */
public class LekaBean {
    public String client_id;
    public int agent;//  1,
    public BillBean bill;
    public CreditBean credit_data;
    public String fql_cover_banner;
}
