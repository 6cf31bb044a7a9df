/*
 * Holds one message string from a response, empty by default.
 */
package com.qualeza.sindex.model.personal

class MsgRsp {
    var message = ""
}
