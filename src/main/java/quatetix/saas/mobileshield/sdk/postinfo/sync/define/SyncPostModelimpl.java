/*
 * Blocking client for the mobile-shield server. Each operation first validates its arguments and
 * throws Exception on bad input. It then fills a RequestInfo whose Data carries the package name,
 * the company id and secret key fixed at construction, a device id derived from the login id, and
 * operation-specific fields, and sets a command from LocalConstant. requestAndCallback serialises
 * that bean to JSON and posts it to the URL chosen at construction, with the headers current at
 * that moment, and returns the response parsed into the requested bean class. deleteKey also
 * clears locally serialised data once the server call returns.
 */
package quatetix.saas.mobileshield.sdk.postinfo.sync.define;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.LoginReturnDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody.RequestInfo;
import quatetix.saas.mobileshield.sdk.postinfo.data.LocalConstant;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModel;
import quatetix.saas.mobileshield.sdk.postinfo.utils.PostInfoLocalUtils;
import quatetix.saas.mobileshield.sdk.postinfo.utils.SyncDownLoadDataThreadOkHttp;

public class SyncPostModelimpl implements SyncPostModel {

    /**
     * Used to read the package name, derive device ids, build each HTTP helper, and delete local
     * data in deleteKey.
     */
    private final Context mContext;

    /**
     * Holds a full request URL despite the name; it is resolved once in the constructor and never
     * reassigned.
     */
    private String mPostRequestIp;
    /**
     * Every operation checks companyId before anything else, so an empty or null companyId makes
     * every call throw "parameterIsEmptyOrNull".
     */
    private final String companyId;
    private final String secretKey;
    private final String packageName;

    /**
     * May stay null; the map is held by reference, not copied, so later changes made by the caller
     * to a map passed in reach subsequent requests.
     */
    private Map<String, String> headers = null;


    /**
     * Starts with no headers; addHeader or setHeaders can supply them later.
     */
    public SyncPostModelimpl(Context context, String companyId, String secretKey) {
        this(context, companyId, secretKey, null);
    }

    public SyncPostModelimpl(Context context, String companyId, String secretKey,
                             Map<String, String> headers) {

        mContext = context;
        this.companyId = companyId;
        this.secretKey = secretKey;
        // Computed once and sent as appId in every request.
        packageName = PostInfoLocalUtils.getPackageName(context);

        // URL precedence is AddressConfig.post_url, then the post_url string resource, then the
        // LocalConstant default. The static field is read only here, so changing it later does not
        // affect an existing instance.
        if (AddressConfig.post_url != null) {
            mPostRequestIp = AddressConfig.post_url;
        } else {
            // Any exception while reading the resource, such as an absent string, falls through to
            // the compiled-in default rather than failing construction.
            try {
                mPostRequestIp = context.getResources().getString(R.string.post_url);
            } catch (Exception e) {
                mPostRequestIp = LocalConstant.DEFAULT_POST_REQUEST_IP;
            }
        }

        this.headers = headers;
    }

    /**
     * Creates the map lazily on first use; a duplicate key replaces the earlier value, and a map
     * passed to the constructor is modified in place.
     */
    public void addHeader(String key, String value) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put(key, value);
    }




    /**
     * Validation runs in a fixed order: emptiness of companyId, loginid and algType, then the
     * algorithm name, then the RSA length. An SM2 request accepts any algLength because only RSA
     * is length-checked.
     */
    @Override
    public CertBaseDataBean getCertInfo(String loginid, int algLength, String algType) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)||
                PostInfoLocalUtils.parameterIsEmptyOrNull(algType)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!PostModel.ALGORITHM_TYPE_RSA.equals(algType) && !PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            throw new Exception(" algType :"+ algType +" does not support.");
        }
        if (PostModel.ALGORITHM_TYPE_RSA.equals(algType) &&
                algLength!= PostModel.RSA_1024 && algLength != PostModel.RSA_2048 ) {
            throw new Exception("algorithm length:"+ algLength +" and algType:"+ algType +" does not match.");
        }
        RequestInfo requestBean = new RequestInfo();
        RequestInfo.Data data = requestBean.new Data();
        data.appId = packageName;
        data.secretKey = secretKey ;
        // The device id is derived per login id, so two login ids on one device can send different
        // udid values.
        data.udid = BusinessLocalPublicUtils.getId(mContext,loginid);
        data.companyId = companyId;
        data.loginid = loginid;
        // SM2 is sent as plain "SM2", while RSA carries its size; for example, ("RSA", 1024)
        // becomes "RSA1024".
        if (PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            data.type = algType;
        }else {
            data.type = algType + algLength;
        }

        requestBean.command = LocalConstant.GET_CERT_INFO_COMMAND;
        requestBean.data = data;
        // requestAndCallback parses into the class passed, so the cast holds as long as the class
        // argument and the cast type stay the same.
        CertBaseDataBean requestDataResult = (CertBaseDataBean) requestAndCallback(requestBean, CertBaseDataBean.class);
        return requestDataResult;
    }

    @Override
    public SignInfoListDataBean getSignInfoList(String loginid) throws Exception {
        // Only companyId and loginid are required here; no algorithm is involved.
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        RequestInfo requestBean = new RequestInfo();
        RequestInfo.Data data = requestBean.new Data();
        data.appId = packageName;
        data.secretKey = secretKey ;
        data.loginid = loginid;
        data.udid = BusinessLocalPublicUtils.getId(mContext,loginid);
        data.companyId = companyId;

        requestBean.command = LocalConstant.GET_SIGN_INFO_LIST_COMMAND;
        requestBean.data = data;
        SignInfoListDataBean requestDataResult = (SignInfoListDataBean) requestAndCallback(requestBean, SignInfoListDataBean.class);
        return requestDataResult;
    }

    @Override
    public void register(String loginid, String passwd, String comname,
                         String phone, String email) throws Exception {
        // All five caller arguments and companyId must be non-empty; a single empty email rejects
        // the whole registration before any network call.
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)||
                PostInfoLocalUtils.parameterIsEmptyOrNull(passwd)||
                PostInfoLocalUtils.parameterIsEmptyOrNull(comname)||
                PostInfoLocalUtils.parameterIsEmptyOrNull(phone)||
                PostInfoLocalUtils.parameterIsEmptyOrNull(email)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        RequestInfo requestBean = new RequestInfo();
        RequestInfo.Data data = requestBean.new Data();
        data.appId = packageName;
        data.secretKey = secretKey ;
        data.udid = BusinessLocalPublicUtils.getId(mContext,loginid);
        data.companyId = companyId;
        data.comname = comname;
        data.phone = phone;
        data.email = email;
        data.loginid = loginid;
        data.passwd = passwd;

        requestBean.command = LocalConstant.REGISTER_COMMAND;
        requestBean.data = data;
        // The parsed LoginReturnDataBean is discarded; the method ends normally unless
        // requestAndCallback throws.
        requestAndCallback(requestBean, LoginReturnDataBean.class);
    }

    @Override
    public void canRegisterUser(String loginid) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        RequestInfo requestBean = new RequestInfo();
        RequestInfo.Data data = requestBean.new Data();
        data.appId = packageName;
        data.secretKey = secretKey ;
        data.loginid = loginid;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(mContext,loginid);

        requestBean.command = LocalConstant.JUDGE_USER_EXIST_COMMAND;
        requestBean.data = data;
        // As with register, the response body is discarded, so this method exposes no result
        // beyond whether an exception is thrown.
        requestAndCallback(requestBean, LoginReturnDataBean.class);
    }

    @Override
    public void recordCert(String loginid, int algLength, String algType, int uploadCount, String encCert, String signCert, String encKey) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)||
                PostInfoLocalUtils.parameterIsEmptyOrNull(algType)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!PostModel.ALGORITHM_TYPE_RSA.equals(algType) && !PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            throw new Exception(" algType :"+ algType +" does not support.");
        }
        if (PostModel.ALGORITHM_TYPE_RSA.equals(algType) &&
                algLength!= PostModel.RSA_1024 && algLength != PostModel.RSA_2048 ) {
            throw new Exception("algorithm length:"+ algLength +" and algType:"+ algType +" does not match.");
        }
        RequestInfo requestBean = new RequestInfo();
        RequestInfo.Data data = requestBean.new Data();
        data.appId = packageName;
        data.secretKey = secretKey ;
        data.loginid = loginid;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(mContext,loginid);
        if (PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            data.type = algType;
        }else {
            data.type = algType + algLength;
        }
        // Each null argument leaves that Data field at its initial value instead of overwriting
        // it, so a caller can upload any subset of encryption cert, encryption key and signing
        // cert.
        if (encCert != null) {
            data.encCert = encCert;
        }
        if (encKey != null) {
            data.encPrivate = encKey;
        }
        if (signCert != null) {
            data.signCert = signCert;
        }
        // uploadCount is sent as decimal text; for example, 4 becomes operType "4".
        data.operType = "" + uploadCount;

        requestBean.command = LocalConstant.RECORD_CERT_COMMAND;
        requestBean.data = data;
        requestAndCallback(requestBean, LoginReturnDataBean.class);
    }

    @Override
    public CertInfoDataBean getCert(String loginid, int algLength, String algType) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)||
                PostInfoLocalUtils.parameterIsEmptyOrNull(algType)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!PostModel.ALGORITHM_TYPE_RSA.equals(algType) && !PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            throw new Exception(" algType :"+ algType +" does not support.");
        }
        if (PostModel.ALGORITHM_TYPE_RSA.equals(algType) &&
                algLength!= PostModel.RSA_1024 && algLength != PostModel.RSA_2048 ) {
            throw new Exception("algorithm length:"+ algLength +" and algType:"+ algType +" does not match.");
        }
        RequestInfo requestBean = new RequestInfo();
        RequestInfo.Data data = requestBean.new Data();
        data.appId = packageName;
        data.secretKey = secretKey ;
        data.loginid = loginid;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(mContext,loginid);
        if (PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            data.type = algType;
        }else {
            data.type = algType + algLength;
        }

        requestBean.command = LocalConstant.GET_CERT_COMMAND;
        requestBean.data = data;
        // Returns the parsed CertInfoDataBean as is, without further checks on its contents.
        CertInfoDataBean requestDataResult = (CertInfoDataBean) requestAndCallback(requestBean, CertInfoDataBean.class);
        return requestDataResult;
    }

    @Override
    public void deleteKey(String loginid, int algLength, String algType) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)||
                PostInfoLocalUtils.parameterIsEmptyOrNull(algType)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!PostModel.ALGORITHM_TYPE_RSA.equals(algType) && !PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            throw new Exception(" algType :"+ algType +" does not support.");
        }
        if (PostModel.ALGORITHM_TYPE_RSA.equals(algType) &&
                algLength!= PostModel.RSA_1024 && algLength != PostModel.RSA_2048 ) {
            throw new Exception("algorithm length:"+ algLength +" and algType:"+ algType +" does not match.");
        }
        RequestInfo requestBean = new RequestInfo();
        RequestInfo.Data data = requestBean.new Data();
        data.appId = packageName;
        data.secretKey = secretKey ;
        data.loginid = loginid;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(mContext,loginid);
        // The server type for SM2 is still plain "SM2"; 256 is substituted only for the local
        // deletion below. For example, deleteKey(id, 0, "SM2") clears local data stored under
        // length 256.
        if (PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            algLength = 256;
            data.type = algType;
        }else {
            data.type = algType + algLength;
        }

        requestBean.command = LocalConstant.DELETE_KEY_COMMAND;
        requestBean.data = data;
        requestAndCallback(requestBean, LoginReturnDataBean.class);
        // Runs only after requestAndCallback returns without throwing, so a failed server call
        // leaves the local serialised data in place.
        PostInfoLocalUtils.deleteSerializeData(mContext, loginid, algType, algLength);
    }

    /**
     * Not part of the interface; it uses the same validation and type encoding as getCert, but
     * sends the "getInfo" command and parses an InfoBaseDataBean.
     */
    public InfoBaseDataBean getPubKey(String loginid, int algLength, String algType) throws Exception {
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)||
                PostInfoLocalUtils.parameterIsEmptyOrNull(algType)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (!PostModel.ALGORITHM_TYPE_RSA.equals(algType) && !PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            throw new Exception(" algType :"+ algType +" does not support.");
        }
        if (PostModel.ALGORITHM_TYPE_RSA.equals(algType) &&
                algLength!= PostModel.RSA_1024 && algLength != PostModel.RSA_2048 ) {
            throw new Exception("algorithm length:"+ algLength +" and algType:"+ algType +" does not match.");
        }
        RequestInfo requestBean = new RequestInfo();
        RequestInfo.Data data = requestBean.new Data();
        data.appId = packageName;
        data.secretKey = secretKey ;
        data.loginid = loginid;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(mContext,loginid);
        if (PostModel.ALGORITHM_TYPE_SM2.equals(algType)) {
            data.type = algType;
        }else {
            data.type = algType + algLength;
        }

        requestBean.command = LocalConstant.GET_PUB_KEY_COMMAND;
        requestBean.data = data;
        InfoBaseDataBean requestDataResult = (InfoBaseDataBean) requestAndCallback(requestBean, InfoBaseDataBean.class);
        return requestDataResult;
    }




    /**
     * Asks the server's CA for the user's SM2 signing certificate: command APPLY_CERT_COMMAND with the Base64
     * PKCS#10 request, or DELAY_CERT_COMMAND (p10 null) to renew the current one.
     */
    public CertInfoDataBean requestCert(String command, String loginid, String p10, String certType) throws Exception {
        // Only companyId and loginid are checked; command, p10 and certType go out as given, so a
        // null p10 is sent for renewal.
        if (PostInfoLocalUtils.parameterIsEmptyOrNull(companyId) ||
                PostInfoLocalUtils.parameterIsEmptyOrNull(loginid)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        RequestInfo requestBean = new RequestInfo();
        RequestInfo.Data data = requestBean.new Data();
        data.appId = packageName;
        data.secretKey = secretKey ;
        data.loginid = loginid;
        data.companyId = companyId;
        data.udid = BusinessLocalPublicUtils.getId(mContext,loginid);
        // The type is always plain "SM2" here, and certType travels in operType, the same field
        // recordCert uses for its upload code.
        data.type = PostModel.ALGORITHM_TYPE_SM2;
        data.p10 = p10;
        data.operType = certType;

        requestBean.command = command;
        requestBean.data = data;
        return (CertInfoDataBean) requestAndCallback(requestBean, CertInfoDataBean.class);
    }

    /**
     * Builds a new Gson and a new HTTP helper on every call. The class argument decides the type
     * of the parsed result, which callers then cast.
     */
    private Object requestAndCallback(Object requestBean, Class cla)
            throws SyncMobileShieldException {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        // Headers are read at call time, so addHeader or setHeaders takes effect from the next
        // request on.
        return new SyncDownLoadDataThreadOkHttp(mContext,"post", cla).setUrl(mPostRequestIp)
                .addParams(gson.toJson(requestBean))
                .setHeaders(headers)
                .startBusiness();
    }

    /**
     * Replaces the whole map; passing null drops all headers, and a later addHeader then starts a
     * fresh map.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
