package quatetix.saas.mobileshield.sdk.postinfo.bean;

/**
 * Certificates and key kept for the user on the management server (Base64).
 */
public class CertInfoDataBean {
    public String errCode;
    public String signCert;
    public String encCert;
    public String encPrivate;
}
