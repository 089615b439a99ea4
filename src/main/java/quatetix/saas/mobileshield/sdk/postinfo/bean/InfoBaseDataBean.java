package quatetix.saas.mobileshield.sdk.postinfo.bean;

/**
 * The public key of the user's certificate (Base64 04 || x || y).
 */
public class InfoBaseDataBean {
    public String errCode;
    public String pubKey;
}
