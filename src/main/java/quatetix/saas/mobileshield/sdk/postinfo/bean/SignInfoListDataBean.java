/*
 * Pairs an error code with a list of entries, each holding a signature name and its certificate
 * string.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.util.List;

/**
 * The user's saved signatures.
 */
public class SignInfoListDataBean {
    public String errCode;
    public List<SignInfo> signInfo;

    public static class SignInfo {
        public String signName;
        public String signCert;
    }
}
