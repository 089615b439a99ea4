package com.pribelio.sw.http_util.http;

import android.util.ArrayMap;

import java.io.InputStream;
import java.util.Map;

/**
 * The request facade the app calls. Every request goes through X5OKHttpUtil and its one
 * OkHttpClient, so all of them share the cookie store and the User-Agent set here.
 */
public class HttpUtil {

    private static String userAgent = System.getProperty("http.agent", "");

    public interface HttpResponseListener {
        void onSuccess(String msg);

        void onSuccess(String msg, String cookie);

        void on302(String cookie, String location);

        void onFail(int errorCode);
    }

    public interface HttpFileResponseListener {
        void onSuccess(InputStream steam);

        void onFail(int errorCode, String msg);

        void on302(String cookie);
    }

    public static String getUserAgent() {
        return userAgent;
    }

    /** The WebView's User-Agent, so the portal sees the app's requests and its pages alike. */
    public static void setUserAgent(String ua) {
        if (ua != null) {
            userAgent = ua;
        }
    }

    public static void get(String url, HttpResponseListener listener) {
        X5OKHttpUtil.INSTANCE.get(url, listener);
    }

    public static void getFile(String url, HttpFileResponseListener listener) {
        X5OKHttpUtil.INSTANCE.getFileSteam(url, listener);
    }

    public static void post(String url, HttpResponseListener listener) {
        X5OKHttpUtil.INSTANCE.post(url, null, listener);
    }

    /** Form post; values are sent as their text, a null value as empty text. */
    public static void post(String url, Map<String, ?> params, HttpResponseListener listener) {
        ArrayMap<String, String> form = new ArrayMap<>();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            form.put(e.getKey(), e.getValue() == null ? "" : String.valueOf(e.getValue()));
        }
        X5OKHttpUtil.INSTANCE.post(url, form, listener);
    }

    public static void postJSON(String url, String json, HttpResponseListener listener) {
        X5OKHttpUtil.INSTANCE.postJSON(url, json, listener);
    }
}
