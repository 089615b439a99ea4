package quatetix.saas.mobileshield.sdk.business.listener;

/**
 * Result of an SDK call: the result text, or the error code.
 */
public interface BaseListener {
    void onSuccess(String result);

    void onError(String errorCode);
}
