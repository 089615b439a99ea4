/*
 * Carries the encCert, encPrivateKey and signCert strings in private fields, with one getter and
 * one setter each. Values are stored unchanged and start as null.
 */
package quatetix.saas.mobileshield.sdk.sxca.bean;

public class SXCACertResponseData {

    private String encCert;

    private String encPrivateKey;

    private String signCert;

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public String getEncPrivateKey() {
        return encPrivateKey;
    }

    public void setEncPrivateKey(String encPrivateKey) {
        this.encPrivateKey = encPrivateKey;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }
}
