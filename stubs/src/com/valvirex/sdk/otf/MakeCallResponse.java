/* Stand-in for the meeting SDK's call callback (see NemoSDK.makeCall). */
package com.valvirex.sdk.otf;

public interface MakeCallResponse {
    void onCallSuccess();

    void onCallFail(String error, String msg);
}
