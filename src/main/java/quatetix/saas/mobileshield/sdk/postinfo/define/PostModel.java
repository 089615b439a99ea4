/*
 * Callback-style contract for account, key and certificate operations against the server. Each
 * method takes its request arguments plus a listener of a type matching its result, and may throw.
 * The constants are shared with the sync client, which validates and encodes parameters with them:
 * algType must equal one of the two algorithm names, and an RSA length must be one of the two
 * listed sizes. The numbered operation codes name which certificates and keys a backup covers.
 */
package quatetix.saas.mobileshield.sdk.postinfo.define;

import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.BusRegisterBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ILoginReturnYSListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISecretKeyListener;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ISignInfoListReturnListener;

public interface PostModel {

    //算法类型
    public static final String ALGORITHM_TYPE_RSA = "RSA";
    /**
     * Names are compared with String.equals in the sync client, so the match is case-sensitive and
     * "sm2" or "rsa" is rejected.
     */
    public static final String ALGORITHM_TYPE_SM2 = "SM2";

    //RSA证书算法的长度
    public static final int RSA_1024 = 1024;
    /**
     * For RSA the sync client appends the length to the name, so 2048 is sent as type "RSA2048",
     * and an RSA length of 512 throws before any request is built.
     */
    public static final int RSA_2048 = 2048;

    /**
     * Codes 0 to 6 form one numbered set; 0 carries no description here, while 1 to 6 state which
     * certificates and keys are backed up.
     */
    public static final int OPERATE_TYPE_C33 = 0;
    //仅备份签名证书
    public static final int OPERATE_TYPE_C31_SIGN_CERT = 1;
    //仅备份加密证书和加密密钥
    public static final int OPERATE_TYPE_C31_ENC_CERT = 2;
    //仅备份加密密钥
    public static final int OPERATE_TYPE_C31_ENC_PRIVATE = 3;
    //备份双证书并且只备份加密证书密钥
    public static final int OPERATE_TYPE_C32_SIGN_CERT__ENC_CERT = 4;
    //备份双证书并且只备份签名证书密钥
    public static final int OPERATE_TYPE_C32_SIGN_CERT__ENC_PRIVATE = 5;
    //备份双证书和加密私钥
    public static final int OPERATE_TYPE_C32_ENC_CERT__ENC_PRIVATE = 6;


    /**
     * 注册用户
     * @param loginid
     * @param password
     * @param comName
     * @param phone
     * @param email
     * @param listener
     */
    void register(String loginid, String password, String comName, String phone, String email, ISecretKeyListener listener) throws Exception;
    /**
     * Differs from the overload above only in listener type, so a call that passes a bare null as
     * the listener will not compile without a cast.
     */
    void register(String loginid, String password, String comName, String phone, String email, ILoginReturnListener listener) throws Exception;


    /**
     * 用户登录
     * @param loginid
     * @param passwd
     * @param listener
     */
    void login(String loginid, String passwd, ILoginReturnListener listener) throws Exception;
    /**
     * Takes the same arguments as login but reports through ILoginReturnYSListener.
     */
    void loginYS(String loginid, String passwd, ILoginReturnYSListener listener) throws Exception;

    /**
     * 获取指定类型的证书信息
     * @param loginid
     * @param listener
     */
    void getCertInfo(String loginid, int algLength, String algType, ICertListReturnListener listener) throws Exception;

    /**
     * 通过指定的LoginId 删除指定密钥
     * @param loginid
     * @param algType
     */
    void deleteKey(String loginid, int algLength, String algType, ILoginReturnListener listener) throws Exception;

    void changePassword(String loginid, String oldPass, String newPass, ISecretKeyListener listener) throws Exception;
    /**
     * In the sync client, a null encCert, signCert or encKey is left unset on the request, and
     * uploadCount is sent as decimal text in operType.
     */
    void recordCert(String loginid, int algLength, String algType, int uploadCount, String encCert, String signCert, String encKey, ILoginReturnListener listener) throws Exception;
    void getCert(String loginid, int algLength, String algType, ICertInfoReturnListener listener) throws Exception;

    void saveSignInfo(String loginid, String signName, String signCert, int algLen, ISecretKeyListener listener) throws Exception;
    void getSignInfoList(String loginid, ISignInfoListReturnListener listener) throws Exception;

    void canRegisterUser(String loginid, ILoginReturnListener listener) throws Exception;


    /**
     * A third register overload that takes a prebuilt request bean instead of separate fields.
     */
    void register(BusRegisterBean requestBean, ILoginReturnListener listener) throws Exception;

    /*
    获取密钥
     */
    void getSecretKey1(String companyId, String phone, ISecretKeyListener listener) throws Exception;
}
