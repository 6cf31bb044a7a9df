/*
 * Carries a single mutable text message and nothing else.
 */
package com.qualeza.sindex.model.personal

class ProtocolRsp {
    /**
     * Non-null String, empty until assigned.
     */
    var message = ""
}
