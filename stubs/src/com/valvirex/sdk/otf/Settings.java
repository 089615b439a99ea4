/* Stand-in for the meeting SDK's init settings (see NemoSDK): the enterprise credentials and the options the app sets. */
package com.valvirex.sdk.otf;

public class Settings {
    public final String enterpriseId;
    public final String clientId;
    public final String clientSecret;
    public String privateCloudAddress;
    public boolean uiNeedSpeakers;
    public boolean enableFaceRecognize;
    public boolean enableVirtualBg;
    public boolean enableAiCaption;
    public int defaultCameraId;

    public Settings(String enterpriseId, String clientId, String clientSecret) {
        this.enterpriseId = enterpriseId;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }
}
