/*
 * Declares the operations of an e-seal client: a login call and an e-seal call that report back
 * through a LoginReturnListener, a small key-value store addressed by a bundle key plus a key, and
 * certificate requests (business data, generate, change, revoke, delay, server random) that report
 * through an ICertBaseListener. The request methods declare Exception, so callers must handle
 * input that is rejected before anything is sent.
 */
package quatetix.saas.mobileshield.sdk.sxca.define;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.sxca.bean.LoginInfo;
import quatetix.saas.mobileshield.sdk.sxca.bean.SXCACertResponseCert;
import quatetix.saas.mobileshield.sdk.sxca.bean.SynchroInfo;
import quatetix.saas.mobileshield.sdk.sxca.listener.LoginReturnListener;

public interface EsealModel {
    void login(String loginUrl, LoginInfo loginInfo,LoginReturnListener loginReturnListener)throws Exception;

    void eseal(String eSealUrl, SynchroInfo synchroInfo, String loginToken,String requestBody,LoginReturnListener listener)throws Exception;

    boolean saveYMDATA(String bundleKey,String key,String value);

    String readYMDATA(String bundleKey,String key);

    /**
     * The six certificate methods return nothing; their results arrive only through the listener
     * passed in.
     */
    void SXCAGetBusinessData(SXCACertResponseCert responseCert, ICertBaseListener mICertBaseListener) throws Exception;

    void SXCAgenerateCert(BaseMSInfo baseMSInfo, BaseRequestData SXCARequestData, ICertBaseListener mICertBaseListener) throws Exception;

    void SXCAchangeCert(BaseMSInfo baseMSInfo, BaseRequestData SXCARequestData, ICertBaseListener mICertBaseListener) throws Exception;

    void SXCArevokeCert(BaseMSInfo baseMSInfo, BaseRequestData SXCARequestData, ICertBaseListener mICertBaseListener) throws Exception;

    void SXCAdelayCert(BaseMSInfo baseMSInfo, BaseRequestData SXCARequestData, ICertBaseListener mICertBaseListener) throws Exception;

    void SXCAGetServerRandom(ICertBaseListener mICertBaseListener) throws Exception;
}
