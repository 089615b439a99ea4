package com.pribelio.third_auth_login.wechat

/** The fields of WeChat's SendAuth.Resp that the login reads, copied over by JSON. */
class WXResp {
    var state: String? = null
    var code: String = ""
}
