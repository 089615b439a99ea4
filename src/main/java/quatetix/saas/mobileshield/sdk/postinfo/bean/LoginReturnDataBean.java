/*
 * Carries a single error-code string and no other field.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

public class LoginReturnDataBean {
    public String errCode;
}
