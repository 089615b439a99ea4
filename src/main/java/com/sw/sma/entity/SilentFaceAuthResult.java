/*
 * Models a face-authentication reply as a failure code, failure text and a nested data object with
 * one authSn value, using plain accessors without checks.
 */
package com.sw.sma.entity;

public class SilentFaceAuthResult {
    private String failCode;
    private String failInfo;
    private RetDataBean retData;

    public String getFailCode() {
        return failCode;
    }

    public void setFailCode(String failCode) {
        this.failCode = failCode;
    }

    public String getFailInfo() {
        return failInfo;
    }

    public void setFailInfo(String failInfo) {
        this.failInfo = failInfo;
    }

    public RetDataBean getRetData() {
        return retData;
    }

    public void setRetData(RetDataBean retData) {
        this.retData = retData;
    }

    /**
     * Nested data part; getRetData returns null until setRetData is called, so callers reach
     * authSn only after testing it.
     */
    public static class RetDataBean {
        private String authSn;

        public String getAuthSn() {
            return authSn;
        }

        public void setAuthSn(String authSn) {
            this.authSn = authSn;
        }
    }
}
