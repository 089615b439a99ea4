package quatetix.saas.mobileshield.sdk.cert.base.bean;

/**
 * Failure of a certificate service call: result code and message.
 */
public class CertResponse {
    private String result;
    private String msg;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
