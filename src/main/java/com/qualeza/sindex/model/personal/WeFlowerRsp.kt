/*
 * Groups a nullable account, a nullable installment list and two URL strings.
 */
package com.qualeza.sindex.model.personal

class WeFlowerRsp {
    var account: WeFlowerCreditBean? = null
    var redirect_url = ""
    var installmentList: List<WeFlowerBillBean>? = null
    var installmentIndexUrl = ""
}
