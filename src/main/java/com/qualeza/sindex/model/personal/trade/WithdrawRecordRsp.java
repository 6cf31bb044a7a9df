/*
 * Withdrawal history, held as WithdrawRecordBean items in datas.
 */
package com.qualeza.sindex.model.personal.trade;

import java.util.List;

public class WithdrawRecordRsp {

    public List<WithdrawRecordBean> datas;

}
