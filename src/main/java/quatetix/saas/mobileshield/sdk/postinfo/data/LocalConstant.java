/*
 * String constants for the post-request layer: the key name for an error code, a fallback server
 * URL, and the command names that select which operation the server performs for a request.
 */
package quatetix.saas.mobileshield.sdk.postinfo.data;

public class LocalConstant {

    public static final String ERROR_CODE_KEY = "errCode";

    //配置服务请求的IP
    public static final String DEFAULT_POST_REQUEST_IP = "http://203.0.113.10:9080/MobileShield/mobileshield.do";

    //post请求支持的功能
    public static final String GET_PUB_KEY_COMMAND = "getInfo";
    /**
     * The sync client copies one of these into RequestInfo.command on each call; for example,
     * getCert sends "getCert" and getPubKey sends "getInfo". Editing a value changes which
     * operation that method requests.
     */
    public static final String LOGIN_COMMAND = "login";
    public static final String JUDGE_USER_EXIST_COMMAND = "verifyUser";
    public static final String REGISTER_COMMAND = "register";
    public static final String DELETE_KEY_COMMAND = "delKey"; //删除证书和密钥
    public static final String RECORD_CERT_COMMAND = "updateCert"; //下载证书和密钥
    public static final String GET_CERT_COMMAND = "getCert"; //获取证书和密钥
    public static final String GET_CERT_INFO_COMMAND = "certinfo"; //获取证书列表
    public static final String SAVE_SIGN_INFO_COMMAND = "savesigninfo"; //保存签名信息
    public static final String GET_SIGN_INFO_LIST_COMMAND = "signinfo"; //获取签名信息列表

    public static final String CHANGE_PASSWORD_COMMAND = "changePass"; //修改密码
    public static final String REGISTER_SECRET_KEY_COMMAND = "regSecretKey"; //(注册并)获取密钥
    public static final String GET_SECRET_KEY_COMMAND = "getSecretKey"; //获取密钥
    public static final String APPLY_CERT_COMMAND = "applyCert"; //用P10申请签名证书
    public static final String DELAY_CERT_COMMAND = "delayCert"; //证书延期

}
