package quatetix.saas.mobileshield.sdk.sxca.bean;

/**
 * Body of the e-seal login.
 */
public class LoginInfo {
    public String username;
    public String password;
}
