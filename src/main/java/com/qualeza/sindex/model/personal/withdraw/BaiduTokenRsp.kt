/*
 * Holds the access token string parsed from a token response.
 */
package com.qualeza.sindex.model.personal.withdraw

class BaiduTokenRsp {
    var access_token = "" // 接口调用凭据
}
