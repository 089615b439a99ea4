/*
 * Reports a login outcome: result text on success, an error code otherwise.
 */
package quatetix.saas.mobileshield.sdk.sxca.listener;

public interface LoginReturnListener {
    void onSuccess(String result);

    void onError(String errorCode);
}
