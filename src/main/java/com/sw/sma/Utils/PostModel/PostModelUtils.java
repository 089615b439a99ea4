package com.sw.sma.Utils.PostModel;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.quatetix.engine.sm.SM2Utils;
import com.quatetix.engine.sm.SM4;
import com.quatetix.engine.sm.SM4Utils;
import com.quatetix.engine.sm.SM4_Context;
import com.quatetix.engine.x509.EngineSM2Result;
import com.sw.sma.R;
import com.sw.sma.Utils.ObjectSaveToSP;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.data.LocalConstant;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModel;
import quatetix.saas.mobileshield.sdk.postinfo.sync.define.SyncPostModelimpl;

/**
 * The app's mobile-shield operations for the signed-in user (CAS_INFO "LoginUserName"). The key pair lives on
 * this device under the user's PIN; certificates come from the management server. Each call runs on a worker
 * thread and answers through LiveEventBus ("&lt;operation&gt;onSuccess"/"...onError" keys, error codes as text);
 * the returned Future ends when the answer is posted.
 */
public class PostModelUtils {
    public static PostModelUtils postModelUtils;

    private static final byte[] USER_ID = "1234567812345678".getBytes();
    private final Context mContext;
    private final BusinessModelSM2impl sdk;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    private PostModelUtils(Context context) {
        mContext = context.getApplicationContext();
        sdk = new BusinessModelSM2impl(mContext, companyId(), secretKey());
    }

    public static synchronized PostModelUtils getInstance(Context context) {
        if (postModelUtils == null) {
            postModelUtils = new PostModelUtils(context);
        }
        return postModelUtils;
    }

    private String companyId() {
        return mContext.getString(R.string.shield_company_id);
    }

    private String secretKey() {
        return mContext.getString(R.string.shield_secret_key);
    }

    private SyncPostModelimpl server() {
        return new SyncPostModelimpl(mContext, companyId(), secretKey());
    }

    private String casInfo(String key) {
        Object value = ObjectSaveToSP.getObjectFromShare(mContext, "CAS_INFO", key);
        return value == null ? "" : value.toString();
    }

    private String user() {
        return casInfo("LoginUserName");
    }

    private interface Job {
        void run() throws Exception;
    }

    /** Runs the job on the worker; a failure is posted to errorKey as its code. */
    private Future<?> run(String errorKey, Job job) {
        return worker.submit(() -> {
            try {
                job.run();
            } catch (Exception e) {
                LiveEventBus.get(errorKey).post(String.valueOf(e.getMessage()));
            }
        });
    }

    private static void post(String key, Object value) {
        LiveEventBus.get(key).post(value);
    }

    /** Tells which user's certificate this device holds: {"userId": ...}, or the error "0x00000073". */
    public Future<?> queryUserByUdid(BaseListener listener) {
        return worker.submit(() -> {
            List<String> users = BusinessLocalPublicUtils.getUserList(mContext);
            if (users != null) {
                for (String u : users) {
                    if (sdk.getSignCert(u) != null) {
                        listener.onSuccess("{\"userId\":\"" + u + "\"}");
                        return;
                    }
                }
            }
            listener.onError("0x00000073");
        });
    }

    public Future<?> register(String pwd, String mobile, String email) {
        return run("registonError", () -> {
            String company = casInfo("UserCompany");
            server().register(user(), pwd, company.isEmpty() ? user() : company, mobile, email);
            post("registonSuccess", user());
        });
    }

    /** New key pair under the PIN, PKCS#10 to the server's CA, the issued certificate kept on the device. */
    public Future<?> generateKeyCusCert(String pin, String iddocNo, String unitedNo, String certType) {
        return run("generateKeyCusCertonCertError", () -> {
            String user = user();
            sdk.generateKeyPair(user, pin);
            String p10 = sdk.createP10(user, pin, dn(user, iddocNo, unitedNo));
            CertInfoDataBean cert = server().requestCert(LocalConstant.APPLY_CERT_COMMAND, user, p10, certType);
            sdk.saveSignCert(user, cert.signCert);
            post("generateKeyCusCertonCertSuccess", cert.signCert);
        });
    }

    private static String dn(String user, String iddocNo, String unitedNo) {
        return "CN=" + user + ",OU=" + unitedNo + ",SERIALNUMBER=" + iddocNo + ",C=CN";
    }

    public Future<?> updateCusCert(String iddocNo, String unitedNo, String certType) {
        return worker.submit(() -> {
            CUSCertResponseData data = new CUSCertResponseData();
            try {
                CertInfoDataBean cert = server().requestCert(LocalConstant.DELAY_CERT_COMMAND, user(), null, certType);
                sdk.saveSignCert(user(), cert.signCert);
                data.signCert = cert.signCert;
                post("updateCusCertonCertSuccess", data);
            } catch (Exception e) {
                post("updateCusCertonCertError", data);
            }
        });
    }

    /** Revokes the user's certificate on the server and deletes the key pair and certificate here. */
    public Future<?> revokeCert(Activity activity, String loginName) {
        return run("revokeCertonReqError", () -> {
            server().deleteKey(loginName, 256, PostModel.ALGORITHM_TYPE_SM2);
            post("revokeCertonReqSuccess", loginName);
        });
    }

    public Future<?> getCertInfo() {
        return certInfo(user(), "certBaseDataBeanSuccess", "certBaseDataBeanError");
    }

    public Future<?> getCertInfo2() {
        return certInfo(casInfo("UserName"), "certBaseDataBeanSuccess", "certBaseDataBeanError");
    }

    public Future<?> getCertInfoWithJs() {
        return certInfo(user(), "certBaseDataBeanJsSuccess", "certBaseDataBeanJsError");
    }

    private Future<?> certInfo(String user, String successKey, String errorKey) {
        return run(errorKey, () -> post(successKey, server().getCertInfo(user, 256, PostModel.ALGORITHM_TYPE_SM2)));
    }

    public Future<?> getPublicKey() {
        return publicKey("getPublicKeyonSuccess", "getPublicKeyonError");
    }

    public Future<?> getPublicKeyWithQjq() {
        return publicKey("getPublicKeyonQjqSuccess", "getPublicKeyonQjqError");
    }

    private Future<?> publicKey(String successKey, String errorKey) {
        return run(errorKey, () -> {
            String pub = sdk.getPublicKey(user());
            if (pub == null) {
                throw new Exception(BusinessModelSM2impl.NO_KEY);
            }
            post(successKey, pub);
        });
    }

    /** SM3(Z || message), Z from the default user id and the public key; null when the key is not valid. */
    public byte[] SM3DataWithPublicKey(byte[] publicKey, byte[] message) {
        try {
            return SM2Utils.preWithPublicKey(USER_ID, publicKey, message);
        } catch (Exception e) {
            return null;
        }
    }

    public Future<?> checkPinIndex(String pin) {
        return checkPin(pin, "checkPinIndexSuccess", "checkPinIndexError", pin);
    }

    public Future<?> checkPinQjq(String pin) {
        return checkPin(pin, "checkPinQjqonSuccess", "checkPinQjqonError", pin);
    }

    private Future<?> checkPin(String pin, String successKey, String errorKey, String answer) {
        return run(errorKey, () -> {
            sdk.getPrivateKey(user(), pin);
            post(successKey, answer);
        });
    }

    public Future<?> changePin(String oldPin, String newPin) {
        return run("changePinonError", () -> {
            sdk.changePin(user(), oldPin, newPin);
            post("changePinonSuccess", user());
        });
    }

    /** Signs the SM3(Z || M) digest: Base64 of the raw r || s. */
    public Future<?> sign(String pin, byte[] digest) {
        return run("signonError", () -> post("signonSuccess", sdk.signDigest(user(), pin, digest)));
    }

    public Future<?> signIndex(String pin, byte[] digest) {
        return run("signIndexonError", () -> post("signIndexonSuccess", sdk.signDigest(user(), pin, digest)));
    }

    /** The raw r || s as DER SEQUENCE {r, s}; null when it is not 64 bytes. */
    public byte[] DEREncodeSM2Signature(byte[] signature) {
        try {
            return signature.length == 64 ? EngineSM2Result.parse(signature).getEncoded() : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * SM4 with a 16-character key: mode 1 encrypts UTF-8 text to Base64, 0 decrypts Base64 to text; model 0 is
     * ECB, 1 CBC with the 16-character iv. The result goes to "resultSm4".
     */
    public Future<?> SM4SymEnDecrypt(int mode, int model, String data, String key, String iv) {
        return run("unknowError", () -> {
            SM4 sm4 = new SM4();
            SM4_Context ctx = new SM4_Context();
            byte[] k = key.getBytes(StandardCharsets.UTF_8);
            if (mode == 1) {
                sm4.sm4_setkey_enc(ctx, k);
            } else {
                sm4.sm4_setkey_dec(ctx, k);
            }
            byte[] in = mode == 1 ? data.getBytes(StandardCharsets.UTF_8) : Base64.decode(data, Base64.NO_WRAP);
            byte[] out = model == 0 ? sm4.sm4_crypt_ecb(ctx, in)
                    : sm4.sm4_crypt_cbc(ctx, iv.getBytes(StandardCharsets.UTF_8), in);
            post("resultSm4", mode == 1 ? Base64.encodeToString(out, Base64.NO_WRAP) : new String(out, StandardCharsets.UTF_8));
        });
    }

    /** SM4 ECB decryption of Base64 data with the password's bytes as key; null when it fails. */
    public String decryptSM4Data(String data, String pwd) {
        SM4Utils sm4 = new SM4Utils();
        sm4.setSecretKey(pwd);
        sm4.setHexString(false);
        return sm4.decryptData_ECB(data);
    }
}
