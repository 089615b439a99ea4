package quatetix.saas.mobileshield.sdk.sxca.bean;

/**
 * Certificates issued by the e-seal CA (Base64).
 */
public class SXCACertResponseStr {
    public String signCert;
    public String encCert;
    public String encPrivateKey;
}
