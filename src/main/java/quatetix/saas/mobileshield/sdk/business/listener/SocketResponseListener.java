/*
 * Receives a certificate-service answer: the parsed object, or the error's result code and
 * message.
 */
package quatetix.saas.mobileshield.sdk.business.listener;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;

public interface SocketResponseListener {
    void onSuccess(Object object);

    void onError(SocketResponseForm.SocketResponseData errorInfo);
}
