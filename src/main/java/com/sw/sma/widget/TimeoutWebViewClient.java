package com.sw.sma.widget;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * A WebViewClient that calls onTimeout when a page has neither finished nor failed within
 * timeout milliseconds of starting. Written in Java so that subclasses keep choosing the
 * nullability of the callbacks they override.
 */
public class TimeoutWebViewClient extends WebViewClient {
    public final X5WebView webView;
    private final long timeout;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable timeoutRunnable;

    public TimeoutWebViewClient(X5WebView webView, long timeout) {
        this.webView = webView;
        this.timeout = timeout;
    }

    /** Called on the main thread when the page at url took longer than time milliseconds. */
    public void onTimeout(WebView view, String url, long time) {
    }

    @Override
    public void onPageStarted(final WebView view, final String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        cancelTimeout();
        timeoutRunnable = () -> {
            timeoutRunnable = null;
            onTimeout(view, url, timeout);
        };
        handler.postDelayed(timeoutRunnable, timeout);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        cancelTimeout();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        cancelTimeout();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request == null || request.isForMainFrame()) cancelTimeout();
    }

    private void cancelTimeout() {
        if (timeoutRunnable != null) {
            handler.removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }
}
