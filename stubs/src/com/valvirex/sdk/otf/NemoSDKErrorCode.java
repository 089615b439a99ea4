/* Stand-in for the meeting SDK's error codes: the ones the stand-in NemoSDK reports, with their messages. */
package com.valvirex.sdk.otf;

public enum NemoSDKErrorCode {
    INVALID_SETTINGS("1001", "SDK参数无效"),
    INVALID_SERVER_ADDRESS("1002", "服务器地址无效"),
    NOT_INITIALIZED("1003", "SDK未初始化"),
    INVALID_ACCOUNT("2001", "账号无效"),
    LOGIN_EXPIRED("2002", "登录失效"),
    INVALID_MEETING_NUMBER("3001", "会议号无效"),
    IN_CALLING("3002", "会议中");

    public final String code;
    public final String msg;

    NemoSDKErrorCode(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
