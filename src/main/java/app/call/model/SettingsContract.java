/*
 * Declares the settings a call session reads and writes: device and user identity, server and user
 * configuration objects, socket proxy credentials, video resolutions and frame rates, and debug
 * and feature flags. It extends AudioSource, so an implementation also has to answer the
 * audio-source methods, and SettingsStore backs these with one preferences file.
 */
package app.call.model;

import com.valvirex.sdk.module.rest.model.ServerConfig;
import com.valvirex.sdk.module.rest.model.UserConfig;

import app.audio.AudioSource;

public interface SettingsContract extends AudioSource {
    String getSigVersion();

    long getDeviceId();

    void setTxFrameRate(int txFrameRate);

    void setDeviceId(long deviceId);

    void setServerConfig(ServerConfig tmpConfig);

    void setUserConfig(UserConfig tmpConfig);

    void setRxResolution(String rxResolution);

    void setAudioRawEnabled(boolean enable);

    void setSocketProxyPassword(String socketProxyPassword);

    void clearPrefs();

    void setSecurity(String security);

    String getSocketProxyUserName();

    void setDeviceUri(String uri);

    String getSocketProxyPassword();

    void setSigVersion(String sigVersion);

    UserConfig getUserConfig();

    void setCellPhone(String cellPhone);

    boolean isAudioRawEnabled();

    boolean isVideoDumpEnabled();

    /**
     * SettingsStore returns null here when no serial is stored, and does the same for the four
     * socket proxy getters, while its other String getters default to an empty string.
     */
    String getDeviceSn();

    String getDeviceDisplayName();

    void setCallNumber(String callNumber);

    void setFaceRecognizeEnabled(boolean enable);

    void setRxFrameRate(int rxFrameRate);

    void setUserId(long userId);

    boolean isUiNeedSpeakers();

    void setTxResolution(String txResolution);

    void setDeviceSn(String sn);

    void setUiNeedSpeakers(boolean needSpeakers);

    /**
     * May return null, as SettingsStore does when nothing is stored or the stored JSON fails to
     * parse.
     */
    ServerConfig getServerConfig();

    void setSocketProxyPort(String socketProxyPort);

    void setVideoRawEnabled(boolean isVideoRawEnabled);

    String getRxResolution();

    void setVideoDumpEnabled(boolean enable);

    long getUserId();

    void setDeviceDisplayName(String deviceDisplayName);

    String getSocketProxyIp();

    void setSocketProxyIp(String socketProxyIp);

    String getCallNumber();

    void setSocketProxyUserName(String socketProxyUserName);

    String getSecurity();

    boolean isFaceRecognizeEnabled();

    String getDeviceUri();

    String getSocketProxyPort();

    String getCellPhone();

    boolean isVideoRawEnabled();
}
