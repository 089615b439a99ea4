package quatetix.saas.mobileshield.sdk.business.sync.util;

/**
 * A management-server call that failed; the message is the error code (e.g. "0X08000000").
 */
public class SyncMobileShieldException extends Exception {
    public SyncMobileShieldException(String code) {
        super(code);
    }

    public SyncMobileShieldException(String code, Throwable cause) {
        super(code, cause);
    }
}
