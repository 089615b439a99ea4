/*
 * Every call takes the login id, and the key and certificate calls also take an algorithm length
 * and type, so each such request names one algorithm. register, canRegisterUser, recordCert and
 * deleteKey return nothing, so a refusal reaches the caller only as a thrown exception.
 */
package quatetix.saas.mobileshield.sdk.postinfo.sync.define;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;

/**
 * Blocking calls to the management server.
 */
public interface SyncPostModel {
    CertBaseDataBean getCertInfo(String loginid, int algLength, String algType) throws Exception;

    SignInfoListDataBean getSignInfoList(String loginid) throws Exception;

    void register(String loginid, String passwd, String comname, String phone, String email) throws Exception;

    void canRegisterUser(String loginid) throws Exception;

    void recordCert(String loginid, int algLength, String algType, int uploadCount, String encCert, String signCert, String encKey) throws Exception;

    CertInfoDataBean getCert(String loginid, int algLength, String algType) throws Exception;

    void deleteKey(String loginid, int algLength, String algType) throws Exception;
}
