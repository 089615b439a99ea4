/* Stand-in for the meeting SDK's login callback (see NemoSDK.loginExternalAccount). */
package com.valvirex.sdk.otf;

public interface ConnectNemoCallback {
    void onFailed(String errorCode);

    void onSuccess(LoginResponseData resp, boolean isDetectingNetworkTopology);

    void onNetworkTopologyDetectionFinished(LoginResponseData resp);
}
