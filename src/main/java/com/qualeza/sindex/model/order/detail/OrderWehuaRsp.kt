/*
 * Holds one URL string from a response, empty by default.
 */
package com.qualeza.sindex.model.order.detail

class OrderWehuaRsp {
    var url = ""
}
