/*
 * Implements EsealModel on Android by starting background requests and handing each answer back to
 * the caller through a Handler. login and eseal post JSON built with Gson through
 * DownLoadDataThreadOkHttp, and a LoginReturnHandler passes the reply to a LoginReturnListener as
 * JSON text or an error string. The certificate methods hand their data to a CertRequestPresenter,
 * whose callbacks wrap the outcome in a Message tagged CODE_SUCCESS or CODE_ERROR and post it to a
 * per-call ICertHandler, which calls the SXCACertBaseListener. Both handlers are created on the
 * calling thread, so that thread needs a Looper, and they drop results once the Context is
 * collected.
 */
package quatetix.saas.mobileshield.sdk.sxca.define;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.base.presenter.CertRequestPresenter;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SecretKeyReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.utils.DownLoadDataThreadOkHttp;
import quatetix.saas.mobileshield.sdk.postinfo.utils.PostInfoLocalUtils;
import quatetix.saas.mobileshield.sdk.sxca.bean.LoginInfo;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertRequestData;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseCert;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseForm;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseStr;
import quatetix.saas.mobileshield.sdk.sxca.bean.SynchroInfo;
import quatetix.saas.mobileshield.sdk.sxca.listener.LoginReturnListener;
import quatetix.saas.mobileshield.sdk.sxca.listener.SXCACertBaseListener;

public class EsealModelimpl implements EsealModel {

    private Map<String, String> headers = new HashMap<>();
    /**
     * These are the Message.what values that sendMessage attaches and ICertHandler switches on;
     * the handler ignores any other value.
     */
    private static final int CODE_SUCCESS = 190;
    private static final int CODE_ERROR = 191;

    /**
     * The model holds this Context strongly for its whole life, while the handlers keep only weak
     * references to it.
     */
    private final Context mContext;
    private final String packageName;

    private ICertHandler mICertHandler = null;

    /**
     * The package name is read from the context once, here, so the context must already be usable
     * at construction.
     */
    public EsealModelimpl(Context context, Map<String, String> headers) {
        mContext = context;
        packageName = PostInfoLocalUtils.getPackageName(mContext);
        this.headers = headers;
    }

    @Override
    public void login(String loginUrl, LoginInfo loginInfo,LoginReturnListener listener) throws Exception {
        // The URL is checked before anything is sent, so an empty or null URL throws on the
        // caller's thread and the listener is never called.
        if(PostInfoLocalUtils.parameterIsEmptyOrNull(loginUrl)){
            throw new Exception("urlIsEmptyOrNull");
        }
        // This map is built per call and shadows the headers field, so the request carries only
        // this JSON content type.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String requestBody = gson.toJson(loginInfo);

        // The reply is parsed as SecretKeyReturnDataBean and handed to a LoginReturnHandler
        // created on this thread, so the listener runs there later, not inside this call.
        new DownLoadDataThreadOkHttp(mContext, "post", SecretKeyReturnDataBean.class)
                .setUrl(loginUrl)
                .setHeaders(headers)
                .addParams(requestBody)
                .setHandler(new LoginReturnHandler(mContext, listener))
                .setHeaders(headers)
                .start();
    }

    @Override
    public void eseal(String eSealUrl, SynchroInfo synchroInfo,String loginToken,String requestBody, LoginReturnListener listener) throws Exception {
        // The token is checked before the URL, so when both are empty the message is
        // tokenIsEmptyOrNull.
        if(PostInfoLocalUtils.parameterIsEmptyOrNull(loginToken)){
            throw new Exception("tokenIsEmptyOrNull");
        }
        if(PostInfoLocalUtils.parameterIsEmptyOrNull(eSealUrl)){
            throw new Exception("urlIsEmptyOrNull");
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The login token travels in this header, while the body below carries only the serialized
        // SynchroInfo.
        headers.put("X-AUTH-TOKEN", loginToken);

        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String request_post_body = gson.toJson(synchroInfo);

        // This uses the same transport and reply handling as login, so eseal results reach the
        // listener in the same JSON-or-error form.
        new DownLoadDataThreadOkHttp(mContext, "post", SecretKeyReturnDataBean.class)
                .setUrl(eSealUrl)
                .setHeaders(headers)
                .addParams(request_post_body)
                .setHandler(new LoginReturnHandler(mContext, listener))
                .setHeaders(headers)
                .start();

    }

    @Override
    public boolean saveYMDATA(String bundleKey, String key, String value) {
        // Returns whatever the shared helper reports for the write; readYMDATA reads the entry
        // back with the same bundleKey and key.
        return BusinessLocalPublicUtils.saveYMDATA(mContext,bundleKey,key,value);
    }

    @Override
    public String readYMDATA(String bundleKey, String key) {
        // Entries are keyed by bundleKey concatenated with key, so "user" and "Id" look up
        // "userId". A missing entry or store yields null, and the cast throws if the stored value
        // is not a String.
        Map<String, ?> map = BusinessLocalPublicUtils.readYMDATA(mContext,bundleKey,key);
        return map == null ? null : (String) map.get(bundleKey+key);
    }

    @Override
    public void SXCAGetBusinessData(SXCACertResponseCert responseCert, ICertBaseListener listener) throws Exception {
        // A new presenter is made for each call, and nothing from earlier requests is reused.
        CertRequestPresenter requestPresenter = new CertRequestPresenter(mContext);
        // This method does not check the listener's type. Any other type fails here with
        // ClassCastException before the presenter is called.
        final ICertHandler certHandler = new ICertHandler(mContext, (SXCACertBaseListener) listener);
        setCertHandler(certHandler);
        // Both callbacks below only post a Message, so the caller's listener runs on the handler's
        // thread whichever thread the presenter calls them on.
        requestPresenter.SXCAGetBusinessData(responseCert, new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                // A null form, or a form without Data, is reported as error 0x00b20000 with no
                // message; ICertHandler later casts Data to SXCACertResponseStr.
                SXCACertResponseForm responseForm = (SXCACertResponseForm) object;
                if (responseForm != null && responseForm.Data != null) {
                    sendMessage(certHandler, CODE_SUCCESS, responseForm.Data);
                } else {
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, certResponse);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData errorInfo) {
                CertResponse certResponse = new CertResponse();
                // The result and message are copied from the presenter's error unchanged.
                certResponse.setResult(errorInfo.result);
                certResponse.setMsg(errorInfo.msg);
                sendMessage(certHandler, CODE_ERROR, certResponse);
            }
        }, SXCACertResponseForm.class);
    }

    @Override
    public void SXCAgenerateCert(BaseMSInfo baseMSInfo, BaseRequestData SXCARequestData, ICertBaseListener listener) throws Exception {
        // A null argument also fails instanceof, so null request data throws the parameters
        // message and a null listener throws the listener message; nothing is sent in either case.
        if (!(SXCARequestData instanceof SXCACertRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof SXCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        CertRequestPresenter requestPresenter = new CertRequestPresenter(mContext);
        // The handler is created before the presenter call and results of this call go to it.
        final ICertHandler certHandler = new ICertHandler(mContext, (SXCACertBaseListener) listener);
        setCertHandler(certHandler);
        // Success and error are mapped as in SXCAGetBusinessData; only the presenter method
        // differs.
        requestPresenter.generateCertWithP10(baseMSInfo, (SXCACertRequestData) SXCARequestData,
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        SXCACertResponseForm responseForm = (SXCACertResponseForm) object;
                        if (responseForm != null && responseForm.Data != null) {
                            sendMessage(certHandler, CODE_SUCCESS, responseForm.Data);
                        } else {
                            CertResponse certResponse = new CertResponse();
                            certResponse.setResult("0x00b20000");
                            sendMessage(certHandler, CODE_ERROR, certResponse);
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData errorInfo) {
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult(errorInfo.result);
                        certResponse.setMsg(errorInfo.msg);
                        sendMessage(certHandler, CODE_ERROR, certResponse);
                    }
                }, SXCACertResponseForm.class);
    }

    @Override
    public void SXCAchangeCert(BaseMSInfo baseMSInfo, BaseRequestData SXCARequestData, ICertBaseListener listener) throws Exception {
        if (!(SXCARequestData instanceof SXCACertRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof SXCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        CertRequestPresenter requestPresenter = new CertRequestPresenter(mContext);
        final ICertHandler certHandler = new ICertHandler(mContext, (SXCACertBaseListener) listener);
        setCertHandler(certHandler);
        // This is the same flow as generate, with changeCertUserInfo as the request.
        requestPresenter.changeCertUserInfo(baseMSInfo, (SXCACertRequestData) SXCARequestData,
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        SXCACertResponseForm responseForm = (SXCACertResponseForm) object;
                        if (responseForm != null && responseForm.Data != null) {
                            sendMessage(certHandler, CODE_SUCCESS, responseForm.Data);
                        } else {
                            CertResponse certResponse = new CertResponse();
                            certResponse.setResult("0x00b20000");
                            sendMessage(certHandler, CODE_ERROR, certResponse);
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData errorInfo) {
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult(errorInfo.result);
                        certResponse.setMsg(errorInfo.msg);
                        sendMessage(certHandler, CODE_ERROR, certResponse);
                    }
                }, SXCACertResponseForm.class);
    }

    @Override
    public void SXCArevokeCert(BaseMSInfo baseMSInfo, BaseRequestData SXCARequestData, ICertBaseListener listener) throws Exception {
        if (!(SXCARequestData instanceof SXCACertRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof SXCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        CertRequestPresenter requestPresenter = new CertRequestPresenter(mContext);
        final ICertHandler certHandler = new ICertHandler(mContext, (SXCACertBaseListener) listener);
        setCertHandler(certHandler);
        // This is the same flow as generate, with revokeCert as the request.
        requestPresenter.revokeCert(baseMSInfo, (SXCACertRequestData) SXCARequestData,
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        SXCACertResponseForm responseForm = (SXCACertResponseForm) object;
                        if (responseForm != null && responseForm.Data != null) {
                            sendMessage(certHandler, CODE_SUCCESS, responseForm.Data);
                        } else {
                            CertResponse certResponse = new CertResponse();
                            certResponse.setResult("0x00b20000");
                            sendMessage(certHandler, CODE_ERROR, certResponse);
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData errorInfo) {
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult(errorInfo.result);
                        certResponse.setMsg(errorInfo.msg);
                        sendMessage(certHandler, CODE_ERROR, certResponse);
                    }
                }, SXCACertResponseForm.class);
    }

    @Override
    public void SXCAdelayCert(BaseMSInfo baseMSInfo, BaseRequestData SXCARequestData, ICertBaseListener listener) throws Exception {
        if (!(SXCARequestData instanceof SXCACertRequestData)) {
            throw new Exception("Please enter the correct request parameters.");
        }
        if (!(listener instanceof SXCACertBaseListener)) {
            throw new Exception("Please enter the correct request listener.");
        }
        // The value is cast once after the checks above, so this cast cannot fail.
        SXCACertRequestData SXCACertRequestData = (SXCACertRequestData) SXCARequestData;
        CertRequestPresenter requestPresenter = new CertRequestPresenter(mContext);
        final ICertHandler certHandler = new ICertHandler(mContext, (SXCACertBaseListener) listener);
        setCertHandler(certHandler);

        // delayCert results get the same handling as the other certificate calls.
        requestPresenter.delayCert(baseMSInfo, SXCACertRequestData,
                new SocketResponseListener() {
                    @Override
                    public void onSuccess(Object object) {
                        SXCACertResponseForm responseForm = (SXCACertResponseForm) object;
                        if (responseForm != null && responseForm.Data != null) {
                            sendMessage(certHandler, CODE_SUCCESS, responseForm.Data);
                        } else {
                            CertResponse certResponse = new CertResponse();
                            certResponse.setResult("0x00b20000");
                            sendMessage(certHandler, CODE_ERROR, certResponse);
                        }
                    }

                    @Override
                    public void onError(SocketResponseForm.SocketResponseData errorInfo) {
                        CertResponse certResponse = new CertResponse();
                        certResponse.setResult(errorInfo.result);
                        certResponse.setMsg(errorInfo.msg);
                        sendMessage(certHandler, CODE_ERROR, certResponse);
                    }
                }, SXCACertResponseForm.class);
    }

    @Override
    public void SXCAGetServerRandom(ICertBaseListener listener) throws Exception {
        // No request data is taken, so only the listener is needed.
        CertRequestPresenter requestPresenter = new CertRequestPresenter(mContext);
        // This method does not check the listener's type. Any other type fails here with
        // ClassCastException before the presenter is called.
        final ICertHandler certHandler = new ICertHandler(mContext, (SXCACertBaseListener) listener);
        setCertHandler(certHandler);
        requestPresenter.SXCAGetServerRandom(new SocketResponseListener() {
            @Override
            public void onSuccess(Object object) {
                SXCACertResponseForm responseForm = (SXCACertResponseForm) object;
                // Only the form is checked here: a form whose Data is null is still posted as
                // success, and ICertHandler then reports it as 0x00b10000 with the conversion
                // message.
                if (responseForm != null ) {
                    sendMessage(certHandler, CODE_SUCCESS, responseForm.Data);
                } else {
                    CertResponse certResponse = new CertResponse();
                    certResponse.setResult("0x00b20000");
                    sendMessage(certHandler, CODE_ERROR, certResponse);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData errorInfo) {
                CertResponse certResponse = new CertResponse();
                certResponse.setResult(errorInfo.result);
                certResponse.setMsg(errorInfo.msg);
                sendMessage(certHandler, CODE_ERROR, certResponse);
            }
        }, SXCACertResponseForm.class);
    }

    /**
     * Only the latest handler is kept, and earlier requests are unaffected because each callback
     * holds its own final reference to its handler.
     */
    private void setCertHandler(ICertHandler certHandler) {
        this.mICertHandler = certHandler;
    }

    /**
     * The class is static, so it holds no reference to the enclosing model; it keeps only the
     * listener and a weak Context, and delivers nothing once that Context is collected.
     */
    public static class LoginReturnHandler extends Handler{

        private final WeakReference<Context> mContextWeakReference;
        private final LoginReturnListener listener;

        public LoginReturnHandler(Context context, LoginReturnListener listener) {
            mContextWeakReference = new WeakReference<Context>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // If the Context has been collected, the message is dropped and the listener hears
            // nothing.
            Context context = mContextWeakReference.get();
            if (context != null) {
                String returnJson = null;
                switch (msg.what){
                    // Code 100 carries the parsed response bean, handed on as its JSON text. A null
                    // payload is reported as error "0X00520000".
                    case DownLoadDataThreadOkHttp.NET_RESULT_CODE_SUCCESS:
                        try{
                            returnJson = msg.obj == null ? null : new Gson().toJson(msg.obj);
                        }catch (Exception ignored){
                        }
                        if(returnJson != null){
                            listener.onSuccess(returnJson);
                        }else{
                            listener.onError("0X00520000");
                        }
                        break;
                    case DownLoadDataThreadOkHttp.NET_RESULT_CODE_ERROR:
                        // The error payload is cast to String and passed on unchanged; a
                        // non-String payload throws ClassCastException here.
                        returnJson = (String)msg.obj;
                        listener.onError(returnJson);
                        break;
                    // Other codes are ignored.
                    default:

                }
            }
        }
    }

    /**
     * Delivers one certificate request's result to its SXCACertBaseListener on the thread that
     * created the handler; like LoginReturnHandler, it holds the Context only weakly.
     */
    private static class ICertHandler extends Handler {
        private final WeakReference<Context> mContextWeakReference;
        private final SXCACertBaseListener listener;

        ICertHandler(Context context, SXCACertBaseListener certBaseListener) {
            mContextWeakReference = new WeakReference<Context>(context);
            listener = certBaseListener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContextWeakReference.get();
            if (context != null) {
                SXCACertResponseStr responseForm = null;
                switch (msg.what) {
                    // A payload that is null or not an SXCACertResponseStr becomes error
                    // 0x00b10000 with a fixed message, so while the Context lives the listener
                    // gets one callback for each message.
                    case CODE_SUCCESS:
                        try {
                            responseForm = (SXCACertResponseStr) msg.obj;
                        } catch (Exception ignored) {
                        }
                        if (responseForm != null) {
                            listener.onReqSuccess(responseForm);
                        } else {
                            CertResponse certResponse = new CertResponse();
                            certResponse.setResult("0x00b10000");
                            certResponse.setMsg("cert data conversion exception.");
                            listener.onReqError(certResponse);
                        }

                        break;
                    case CODE_ERROR:
                        // Every CODE_ERROR message posted in this class carries a CertResponse, so
                        // this cast holds for them.
                        CertResponse certResponse = (CertResponse) msg.obj;
                        listener.onReqError(certResponse);
                        break;
                    default:
                }
            }
        }
    }

    /**
     * The message is queued, not handled inline, so even when this runs on the handler's own
     * thread the listener runs only after the current callback returns.
     */
    private void sendMessage(ICertHandler certHandler, int messageId, Object object) {
        Message message = new Message();
        message.what = messageId;
        message.obj = object;
        certHandler.sendMessage(message);
    }

}
