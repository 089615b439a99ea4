/*
 * Stand-in for the meeting SDK's entry point (com.valvirex.sdk.otf.NemoSDK), a device-and-server video-call SDK that
 * no registry serves. Not rebuilt: it carries no media and reaches no meeting server. It keeps the state the app's
 * meeting flow goes through (settings after init, the account after login, the call after makeCall) and answers
 * through the callbacks the app registers, on the main thread, with the SDK's error codes (NemoSDKErrorCode).
 */
package com.valvirex.sdk.otf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valvirex.sdk.model.TokenInfo;

public class NemoSDK {
    private static final NemoSDK INSTANCE = new NemoSDK();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Settings settings;
    private LoginResponseData login;
    private NemoCallConfig call;

    public static NemoSDK getInstance() {
        return INSTANCE;
    }

    /** The id of the local camera's video stream among the stream ids the SDK hands to the views. */
    public static String getLocalVideoStreamID() {
        return "LocalPreviewID";
    }

    /** Checks the enterprise credentials and the private cloud address ("host:port"). */
    public void init(Context context, Settings settings, NemoSDKInitCallBack callBack) {
        NemoSDKErrorCode error = null;
        if (context == null || settings == null || TextUtils.isEmpty(settings.enterpriseId)
                || TextUtils.isEmpty(settings.clientId) || TextUtils.isEmpty(settings.clientSecret)) {
            error = NemoSDKErrorCode.INVALID_SETTINGS;
        } else if (!isAddress(settings.privateCloudAddress)) {
            error = NemoSDKErrorCode.INVALID_SERVER_ADDRESS;
        }
        this.settings = error == null ? settings : null;
        NemoSDKErrorCode result = error;
        handler.post(() -> {
            if (result == null) {
                callBack.nemoSdkInitSuccess();
            } else {
                callBack.nemoSdkInitFail(result.code, result.msg);
            }
        });
    }

    private static boolean isAddress(String address) {
        int colon = address == null ? -1 : address.lastIndexOf(':');
        if (colon <= 0) {
            return false;
        }
        try {
            int port = Integer.parseInt(address.substring(colon + 1));
            return port > 0 && port < 65536;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void loginExternalAccount(String displayName, String externalUserId, ConnectNemoCallback callback) {
        NemoSDKErrorCode error = settings == null ? NemoSDKErrorCode.NOT_INITIALIZED
                : TextUtils.isEmpty(externalUserId) ? NemoSDKErrorCode.INVALID_ACCOUNT : null;
        if (error == null) {
            login = new LoginResponseData(new TokenInfo());
        }
        LoginResponseData result = login;
        handler.post(() -> {
            if (error == null) {
                callback.onSuccess(result, false);
            } else {
                callback.onFailed(error.code);
            }
        });
    }

    public void logout() {
        login = null;
    }

    public void makeCall(NemoCallConfig config, MakeCallResponse response) {
        NemoSDKErrorCode error = login == null ? NemoSDKErrorCode.LOGIN_EXPIRED
                : call != null ? NemoSDKErrorCode.IN_CALLING
                : TextUtils.isEmpty(config.meetingNumber) ? NemoSDKErrorCode.INVALID_MEETING_NUMBER : null;
        if (error == null) {
            call = config;
        }
        handler.post(() -> {
            if (error == null) {
                response.onCallSuccess();
            } else {
                response.onCallFail(error.code, error.msg);
            }
        });
    }

    public boolean inCalling() {
        return call != null;
    }

    /** Leaves the meeting in progress. */
    public void hangup() {
        call = null;
    }
}
