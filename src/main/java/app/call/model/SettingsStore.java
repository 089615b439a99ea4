/*
 * Implements the settings contract on one private SharedPreferences file named "_config", with one
 * key per setting: primitives are stored directly, and ServerConfig and UserConfig are stored as
 * JSON text produced and parsed by JsonUtil. Writes go through apply(), so they reach disk in the
 * background while later reads in the same process already see them. Several AudioSource methods
 * reuse the same file: getSourceId and setSourceId share "videoMaxResolutionTx", isReady and
 * setEnabled share "debug_enable_audio_dump", and getState reads "audioSource". getChannelCount
 * asks the device's AudioManager, and the rest return constants. The class is abstract, leaving
 * whatever the contracts declare beyond these methods to subclasses.
 */
package app.call.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.valvirex.sdk.module.rest.model.ServerConfig;
import com.valvirex.sdk.module.rest.model.UserConfig;
import com.valvirex.util.JsonUtil;

public abstract class SettingsStore implements SettingsContract {
    private final SharedPreferences prefs;

    /**
     * Kept for getChannelCount's AudioManager lookup and visible to subclasses; getChannelCount
     * tolerates it being null.
     */
    protected final Context context;

    public SettingsStore(Context context, String name) {
        this.context = context;
        prefs = context.getSharedPreferences("_config", Context.MODE_PRIVATE);
    }

    @Override
    public String getSigVersion() {
        return getStringPref("SigVersion", "");
    }

    public String getStringPref(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    @Override
    public String getSourceId() {
        // Falls back to "1280_720" until setSourceId stores a value under the same key.
        return getStringPref("videoMaxResolutionTx", "1280_720");
    }

    @Override
    public void clearPrefs() {
        // Removes every key in the file, including the stored ServerConfig and UserConfig JSON and
        // the flags read by the AudioSource methods.
        prefs.edit().clear().apply();
    }

    @Override
    public void setDeviceUri(String uri) {
        putStringPref("deviceUri", uri);
    }

    @Override
    public void setSigVersion(String sigVersion) {
        putStringPref("SigVersion", sigVersion);
    }

    @Override
    public void setCellPhone(String phone) {
        prefs.edit().putString("cellPhone", phone).apply();
    }

    @Override
    public boolean isAudioRawEnabled() {
        return getBooleanPref("enable_audio_raw", false);
    }

    @Override
    public boolean isVideoDumpEnabled() {
        return getBooleanPref("debug_enable_video_dump", false);
    }

    @Override
    public String getDeviceSn() {
        // Returns null, not "", when no serial is stored; the socket proxy getters below behave
        // the same way.
        return getStringPref("deviceSn", null);
    }

    @Override
    public String getDeviceDisplayName() {
        return prefs.getString("deviceDisplayName","");
    }

    public void putStringPref(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    @Override
    public boolean isUiNeedSpeakers() {
        return getBooleanPref("uiNeedSpeakers", false);
    }

    @Override
    public void setTxResolution(String resolution) {
        prefs.edit().putString("TxResolution", resolution).apply();
    }

    @Override
    public void setUiNeedSpeakers(boolean uiNeedSpeakers) {
        putBooleanPref("uiNeedSpeakers", uiNeedSpeakers);
    }

    @Override
    public ServerConfig getServerConfig() {
        // Both an empty value (the "" default when nothing is stored) and JSON that
        // JsonUtil.toObject rejects with an exception end in the null return below; the exception
        // is only printed.
        String serverConfigString = prefs.getString("ServerConfig", "");
        if (!TextUtils.isEmpty(serverConfigString)) {
            try {
                return JsonUtil.toObject(serverConfigString, ServerConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void setSourceId(String rxResolution) {
        // Writes the same key that getSourceId reads, so the two form a pair.
        prefs.edit().putString("videoMaxResolutionTx", rxResolution).apply();
    }

    @Override
    public long getUserId() {
        // Returns 0 when no user id has been stored; getDeviceId does the same for its own key.
        return prefs.getLong("userId", 0);
    }

    @Override
    public void setSocketProxyIp(String socketProxyIp) {
        putStringPref("socketProxyIp", socketProxyIp);
    }

    @Override
    public String getCallNumber() {
        return prefs.getString("callNumber", "");
    }

    @Override
    public String getSecurity() {
        return prefs.getString("security", "");
    }

    @Override
    public boolean isFaceRecognizeEnabled() {
        return getBooleanPref("enableFaceRecognize", false);
    }

    @Override
    public String getDeviceUri() {
        return prefs.getString("deviceUri", "");
    }

    @Override
    public String getSocketProxyPort() {
        return getStringPref("socketProxyPort", null);
    }

    @Override
    public String getCellPhone() {
        return prefs.getString("cellPhone", "");
    }

    @Override
    public boolean isReady() {
        // Reports the audio-dump debug flag written by setEnabled, or false when it is unset.
        return getBooleanPref("debug_enable_audio_dump", false);
    }

    @Override
    public boolean isVideoRawEnabled() {
        return getBooleanPref("enable_video_raw", false);
    }

    public int getIntPref(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    @Override
    public void setSocketProxyPassword(String socketProxyPassword) {
        putStringPref("socketProxyPassword", socketProxyPassword);
    }

    @Override
    public void setSecurity(String security) {
        putStringPref("security", security);
    }

    @Override
    public String getSocketProxyUserName() {
        return getStringPref("socketProxyUserName", null);
    }

    @Override
    public String getSocketProxyPassword() {
        return getStringPref("socketProxyPassword", null);
    }

    @Override
    public UserConfig getUserConfig() {
        // Unlike getServerConfig, there is no empty check or catch here, so the "" default and any
        // parse failure go to JsonUtil.toObject, and whatever it returns or throws reaches the
        // caller.
        return JsonUtil.toObject(getStringPref("UserConfig", ""), UserConfig.class);
    }

    public void putBooleanPref(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public int getState() {
        // Returns the int stored under "audioSource", or the VOICE_COMMUNICATION recording source
        // when none is stored.
        return getIntPref("audioSource", MediaRecorder.AudioSource.VOICE_COMMUNICATION);
    }

    @Override
    public void setDeviceSn(String sn) {
        putStringPref("deviceSn", sn);
    }

    @Override
    public void setVideoDumpEnabled(boolean enable) {
        putBooleanPref("debug_enable_video_dump", enable);
    }

    @Override
    public void setDeviceDisplayName(String deviceDisplayName) {
        putStringPref("deviceDisplayName", deviceDisplayName);
    }

    @Override
    public String getSocketProxyIp() {
        return getStringPref("socketProxyIp", null);
    }

    @Override
    public void setSocketProxyUserName(String socketProxyUserName) {
        putStringPref("socketProxyUserName", socketProxyUserName);
    }

    /**
     * The first parameter is used as the preference key, as in getBooleanPref below.
     */
    public void putLongPref(String socketProxyUserName, long value) {
        prefs.edit().putLong(socketProxyUserName, value).apply();
    }

    @Override
    public void setCallNumber(String callNumber) {
        prefs.edit().putString("callNumber", callNumber).apply();
    }

    @Override
    public void setEnabled(boolean enabled) {
        putBooleanPref("debug_enable_audio_dump", enabled);
    }

    public boolean getBooleanPref(String socketProxyUserName ,boolean value){
        return  prefs.getBoolean(socketProxyUserName,value);
    }

    @Override
    public void setUserId(long userId) {
        putLongPref("userId" , userId );
    }

    @Override
    public void setServerConfig(ServerConfig serverConfig) {
        // The whole object becomes one JSON string under "ServerConfig", which is the form
        // getServerConfig parses back.
        prefs.edit().putString("ServerConfig", JsonUtil.toJson(serverConfig)).apply();
    }

    @Override
    public void setRxFrameRate(int rxFrameRate) {
        prefs.edit().putInt("RxFrameRate", rxFrameRate).apply();
    }

    @Override
    public long getDeviceId() {
        return prefs.getLong("deviceId", 0);
    }

    @Override
    public int getChannelCount() {
        // The result is the device output sample rate in Hz. It stays 48000 when context or the
        // AudioManager is null or the property is empty; otherwise it is the parsed property, so
        // "44100" gives 44100.
        int sampleRate = 48000;
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                String sampleRateStr = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                if (TextUtils.isEmpty(sampleRateStr)) {
                    sampleRate = 48000;
                } else {
                    // Integer.parseInt throws NumberFormatException if the property is not a plain
                    // integer, and nothing here catches it.
                    sampleRate = Integer.parseInt(sampleRateStr);
                }
            }
        }
        return sampleRate;
    }

    @Override
    public void setDeviceId(long deviceId) {
        putLongPref("deviceId" , deviceId);
    }

    @Override
    public void setRxResolution(String resolution) {
        prefs.edit().putString("RxResolution", resolution).apply();
    }

    @Override
    public void setSocketProxyPort(String socketProxyPort) {
        putStringPref("socketProxyPort", socketProxyPort);
    }

    @Override
    public void setTxFrameRate(int txFrameRate) {
        prefs.edit().putInt("TxFrameRate", txFrameRate).apply();
    }

    @Override
    public void setVideoRawEnabled(boolean isVideoRawEnabled) {
        putBooleanPref("enable_video_raw", isVideoRawEnabled);
    }

    @Override
    public void setUserConfig(UserConfig userConfig) {
        putStringPref("UserConfig", JsonUtil.toJson(userConfig));
    }

    @Override
    public void setAudioRawEnabled(boolean enable) {
        putBooleanPref("enable_audio_raw", enable);
    }

    @Override
    public void setFaceRecognizeEnabled(boolean enable) {
        putBooleanPref("enableFaceRecognize", enable);
    }


    @Override
    public int getBufferSize() {
        // Returns a fixed 16000, independent of any stored setting.
        return 16000 ;
    }

    @Override
    public boolean isRunning() {
        // Always returns false; no stored state is consulted.
        return false;
    }
}
