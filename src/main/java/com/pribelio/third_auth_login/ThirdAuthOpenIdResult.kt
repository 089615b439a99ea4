package com.pribelio.third_auth_login

/** The answer of THIRD_AUTH_GET_OPENID_URL: the account's openid and the one-time login ticket. */
class ThirdAuthOpenIdResult {
    var resultCode: String = ""
    var openid: String = ""
    var ticket: String = ""
}
