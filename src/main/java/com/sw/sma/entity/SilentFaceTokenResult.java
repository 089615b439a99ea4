/*
 * Holds a token reply: failure code, failure text, a token string and its expiry, with accessors
 * that store and return values unchanged.
 */
package com.sw.sma.entity;

public class SilentFaceTokenResult {

    private String failCode;
    private String failInfo;
    private String token;
    /**
     * Expiry stays a raw String, not parsed into a time here; its accessors are getExpires_at and
     * setExpires_at.
     */
    private String expires_at;

    public String getFailInfo() {
        return failInfo;
    }

    public void setFailInfo(String failInfo) {
        this.failInfo = failInfo;
    }

    public String getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(String expires_at) {
        this.expires_at = expires_at;
    }

    public String getFailCode() {
        return failCode;
    }

    public void setFailCode(String failCode) {
        this.failCode = failCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
