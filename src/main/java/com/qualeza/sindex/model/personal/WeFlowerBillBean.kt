/*
 * One installment: the amount due as a float and its due-date string.
 */
package com.qualeza.sindex.model.personal

class WeFlowerBillBean {
    var principalAmt = 0f // 应还款
    var dueDate = "" // 还款日期
}
