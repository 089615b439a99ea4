package quatetix.saas.mobileshield.sdk.cert.base.bean;

/**
 * The mobile shield a certificate request is made for.
 */
public class BaseMSInfo {
    public String userId;
    public String msString;
}
