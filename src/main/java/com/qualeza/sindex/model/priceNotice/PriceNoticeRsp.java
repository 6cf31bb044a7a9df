/*
 * Price alerts, held as PriceNoticeBean items in datas.
 */
package com.qualeza.sindex.model.priceNotice;

import java.util.List;

public class PriceNoticeRsp {

    public List<PriceNoticeBean> datas;
}
