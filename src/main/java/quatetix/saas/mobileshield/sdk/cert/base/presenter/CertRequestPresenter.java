/*
 * Sends each certificate operation as a JSON POST on its own new thread and reports back through
 * SocketResponseListener on that thread, not the main one. The public methods differ only in the
 * command name and in which of msInfo and data they pass. send builds the body, and the
 * constructor fixes the URL once.
 */
package quatetix.saas.mobileshield.sdk.cert.base.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.postinfo.data.LocalConstant;
import quatetix.saas.mobileshield.sdk.postinfo.utils.SyncDownLoadDataThreadOkHttp;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertRequestData;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseCert;

/**
 * Sends the e-seal CA's certificate operations to the management server as {"command", "data"} and hands the
 * answer, parsed into the given class, to the listener (on a worker thread).
 */
public class CertRequestPresenter {
    private final Context mContext;
    private final String url;

    public CertRequestPresenter(Context context) {
        mContext = context;
        // Order of preference: AddressConfig.post_url if non-null (even when empty), then the
        // post_url resource, then LocalConstant's default when the resource lookup throws.
        String u = AddressConfig.post_url;
        if (u == null) {
            try {
                u = context.getResources().getString(R.string.post_url);
            } catch (Exception e) {
                u = LocalConstant.DEFAULT_POST_REQUEST_IP;
            }
        }
        url = u;
    }

    public void SXCAGetBusinessData(SXCACertResponseCert cert, SocketResponseListener listener, Class cls) {
        // Sends no msInfo; the certificate itself goes as data.
        send("SXCAGetBusinessData", null, cert, listener, cls);
    }

    public void generateCertWithP10(BaseMSInfo msInfo, SXCACertRequestData data, SocketResponseListener listener, Class cls) {
        send("generateCertWithP10", msInfo, data, listener, cls);
    }

    public void changeCertUserInfo(BaseMSInfo msInfo, SXCACertRequestData data, SocketResponseListener listener, Class cls) {
        send("changeCertUserInfo", msInfo, data, listener, cls);
    }

    public void revokeCert(BaseMSInfo msInfo, SXCACertRequestData data, SocketResponseListener listener, Class cls) {
        send("revokeCert", msInfo, data, listener, cls);
    }

    public void delayCert(BaseMSInfo msInfo, SXCACertRequestData data, SocketResponseListener listener, Class cls) {
        send("delayCert", msInfo, data, listener, cls);
    }

    public void SXCAGetServerRandom(SocketResponseListener listener, Class cls) {
        // Neither msInfo nor data is given, only the command.
        send("SXCAGetServerRandom", null, null, listener, cls);
    }

    private void send(String command, BaseMSInfo msInfo, Object data, SocketResponseListener listener, Class cls) {
        Map<String, Object> body = new HashMap<>();
        body.put("command", command);
        body.put("msInfo", msInfo);
        body.put("data", data);
        // With HTML escaping off, characters such as the = of Base64 padding stay literal instead
        // of becoming Unicode escapes; with Gson's default, null msInfo or data entries are left
        // out.
        String json = new GsonBuilder().disableHtmlEscaping().create().toJson(body);
        // Callbacks run on this thread, so listeners that touch views must post to the main thread
        // themselves.
        new Thread(() -> {
            try {
                listener.onSuccess(new SyncDownLoadDataThreadOkHttp(mContext, "post", cls)
                        .setUrl(url).addParams(json).startBusiness());
            } catch (SyncMobileShieldException e) {
                SocketResponseForm.SocketResponseData error = new SocketResponseForm.SocketResponseData();
                error.result = e.getMessage();
                error.msg = e.getCause() == null ? null : e.getCause().getMessage();
                listener.onError(error);
            }
        }).start();
    }
}
