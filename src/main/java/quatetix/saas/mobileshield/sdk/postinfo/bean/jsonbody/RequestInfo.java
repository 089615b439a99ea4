/*
 * Data flattens every field any command may need into one class; a command fills the ones it uses
 * and leaves the rest null. As an inner non-static class, Data can only be built through a
 * RequestInfo instance.
 */
package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

/**
 * Body of a management-server request: {"command": ..., "data": {...}}.
 */
public class RequestInfo {
    public String command;
    public Data data;

    public class Data {
        public String appId;
        public String secretKey;
        public String udid;
        public String companyId;
        public String loginid;
        public String type;
        public String comname;
        public String phone;
        public String email;
        public String passwd;
        public String encCert;
        public String encPrivate;
        public String signCert;
        public String operType;
        public String p10;
    }
}
