package quatetix.saas.mobileshield.sdk.business.bean.responsebean;

/**
 * The renewed signing certificate (Base64 DER).
 */
public class CUSCertResponseData {
    public String signCert;
}
