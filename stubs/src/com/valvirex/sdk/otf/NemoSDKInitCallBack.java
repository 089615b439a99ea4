/* Stand-in for the meeting SDK's init callback (see NemoSDK.init). */
package com.valvirex.sdk.otf;

public interface NemoSDKInitCallBack {
    void nemoSdkInitSuccess();

    void nemoSdkInitFail(String errorCode, String msg);
}
