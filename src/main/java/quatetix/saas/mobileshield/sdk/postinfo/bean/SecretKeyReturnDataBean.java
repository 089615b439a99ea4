/*
 * Holds only an error-code string and carries no key material.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

public class SecretKeyReturnDataBean {
    public String errCode;
}
