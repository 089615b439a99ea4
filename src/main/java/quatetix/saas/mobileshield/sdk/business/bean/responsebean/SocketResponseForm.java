package quatetix.saas.mobileshield.sdk.business.bean.responsebean;

/**
 * Error answer of a certificate service call.
 */
public class SocketResponseForm {
    public static class SocketResponseData {
        public String result;
        public String msg;
    }
}
