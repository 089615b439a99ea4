/*
 * Callbacks for e-seal certificate requests: the issued certificates on success, or the result
 * code and message on failure.
 */
package quatetix.saas.mobileshield.sdk.sxca.listener;

import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseStr;

public interface SXCACertBaseListener extends ICertBaseListener {
    void onReqSuccess(SXCACertResponseStr response);

    void onReqError(CertResponse response);
}
