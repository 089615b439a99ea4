/*
 * Keeps one SM2 key pair per user on the device and runs PIN-guarded operations with it.
 * generateKeyPair writes all three entries, while saveSignCert and changePin rewrite one each.
 * changePin, createP10 and signDigest all get the key through getPrivateKey, which unseals it and
 * checks it, so a wrong PIN fails before the key is used.
 */
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;
import android.util.Base64;

import com.quatetix.engine.pkcs.PKCS10;
import com.quatetix.engine.sm.SM2Utils;
import com.quatetix.engine.sm.SM3Digest;
import com.quatetix.engine.sm.SM4Utils;
import com.quatetix.engine.util.Util;
import com.quatetix.engine.x509.EngineSM2KeyPair;
import com.quatetix.engine.x509.EngineSM2PrivateKey;
import com.quatetix.engine.x509.EngineSM2PublicKey;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;

/**
 * The user's SM2 key on this device: generated here, the private key kept SM4-encrypted under a key derived from
 * the PIN, the public key and signing certificate beside it (BusinessLocalPublicUtils' store, "SM2" 256).
 * Errors are thrown with the SDK's codes: "0x00000050" wrong PIN, "0x00000045" no key.
 */
public class BusinessModelSM2impl {
    public static final String PIN_ERROR = "0x00000050";
    public static final String NO_KEY = "0x00000045";
    /**
     * Appended to every stored name, giving PUBKEYSM2256, DenrandomSM2256 and SignCertSM2256.
     */
    private static final String SUFFIX = "SM2256";

    private final Context mContext;
    private final String companyId;
    private final String secretKey;

    public BusinessModelSM2impl(Context context, String companyId, String secretKey) {
        mContext = context;
        this.companyId = companyId;
        this.secretKey = secretKey;
    }

    /**
     * Returns the 32-byte SM3 digest of the whole array; it yields both the PIN key and the probe
     * of the key check.
     */
    public byte[] SM3Data(byte[] data) {
        SM3Digest sm3 = new SM3Digest();
        sm3.update(data, 0, data.length);
        byte[] out = new byte[32];
        sm3.doFinal(out, 0);
        return out;
    }

    /** Makes a new key pair for the user, replacing any earlier one; returns the public key. */
    public EngineSM2PublicKey generateKeyPair(String userID, String pin) throws Exception {
        EngineSM2KeyPair pair = EngineSM2KeyPair.generateKeyPair();
        Map<String, String> map = new HashMap<>();
        map.put("PUBKEY" + SUFFIX, Base64.encodeToString(pair.getEngineSM2PublicKey().getPublicKeyData(), Base64.NO_WRAP));
        map.put("Denrandom" + SUFFIX, sealKey(pin, pair.getEngineSM2PrivateKey().getD()));
        // An empty SignCert marks a fresh key without a certificate; getSignCert reports it as
        // null until saveSignCert stores one.
        map.put("SignCert" + SUFFIX, "");
        // If the store write fails, the new pair is dropped and code 0x00000020 is thrown.
        if (!BusinessLocalPublicUtils.serializeDataAndroid11(mContext, userID, map)) {
            throw new Exception("0x00000020");
        }
        return pair.getEngineSM2PublicKey();
    }

    /** Base64 of 04 || x || y, or null when the user has no key here. */
    public String getPublicKey(String userID) {
        String pub = read(userID, "PUBKEY");
        return pub == null || pub.isEmpty() ? null : pub;
    }

    public EngineSM2PrivateKey getPrivateKey(String userID, String pin) throws Exception {
        String pub = getPublicKey(userID);
        String sealed = read(userID, "Denrandom");
        // A missing public key or sealed entry means there is no usable key, hence NO_KEY rather
        // than PIN_ERROR.
        if (pub == null || sealed == null) {
            throw new Exception(NO_KEY);
        }
        EngineSM2PublicKey publicKey = EngineSM2PublicKey.parseEncode(Base64.decode(pub, Base64.NO_WRAP));
        String d = pinCipher(pin).decryptData_ECB(sealed);
        // Unsealing under a wrong PIN uses a different SM4 key; a null result, or text other than
        // 64 uppercase hex characters, counts as a wrong PIN.
        if (d == null || !d.matches("[0-9A-F]{64}")) {
            throw new Exception(PIN_ERROR);
        }
        EngineSM2PrivateKey key = new EngineSM2PrivateKey(new BigInteger(d, 16), publicKey);
        // Wrong text can still pass the format check, so a throwaway signature over SM3 of the hex
        // text is verified with the stored public key; it verifies only when d belongs to that
        // key.
        byte[] probe = SM3Data(d.getBytes());
        if (!SM2Utils.verifySign(publicKey.getPublicKeyData(), probe, SM2Utils.sign(key.getD().toByteArray(), probe))) {
            throw new Exception(PIN_ERROR);
        }
        return key;
    }

    public void changePin(String userID, String oldPin, String newPin) throws Exception {
        // Checks the old PIN by unsealing the key; a wrong one throws PIN_ERROR before anything is
        // written.
        EngineSM2PrivateKey key = getPrivateKey(userID, oldPin);
        Map<String, String> map = new HashMap<>();
        // The map carries only the re-sealed d; the public key and certificate entries are not in
        // it.
        map.put("Denrandom" + SUFFIX, sealKey(newPin, key.getD()));
        if (!BusinessLocalPublicUtils.serializeDataAndroid11(mContext, userID, map)) {
            throw new Exception("0x00000051");
        }
    }

    /** Base64 DER PKCS#10 (SM3withSM2) for the subject dn, signed with the user's key. */
    public String createP10(String userID, String pin, String dn) throws Exception {
        EngineSM2PrivateKey key = getPrivateKey(userID, pin);
        PKCS10 p10 = PKCS10.getInstance(dn, "SM3", key.getEngineSM2PublicKey());
        p10.sign(key);
        return Base64.encodeToString(p10.getEncoded(), Base64.NO_WRAP);
    }

    /** Base64 of the raw signature r || s over an SM3(Z || M) digest. */
    public String signDigest(String userID, String pin, byte[] digest) throws Exception {
        EngineSM2PrivateKey key = getPrivateKey(userID, pin);
        return Base64.encodeToString(SM2Utils.signDigest(key.getD().toByteArray(), digest), Base64.NO_WRAP);
    }

    public boolean saveSignCert(String userID, String cert) {
        Map<String, String> map = new HashMap<>();
        map.put("SignCert" + SUFFIX, cert);
        return BusinessLocalPublicUtils.serializeDataAndroid11(mContext, userID, map);
    }

    /** Base64 DER signing certificate, or null. */
    public String getSignCert(String userID) {
        String cert = read(userID, "SignCert");
        return cert == null || cert.isEmpty() ? null : cert;
    }

    private String read(String userID, String name) {
        Map<Object, Object> keys = BusinessLocalPublicUtils.getKeys(mContext, userID);
        // If the user has no store, this gives null, the same as a missing entry.
        return keys == null ? null : (String) keys.get(name + SUFFIX);
    }

    private String sealKey(String pin, BigInteger d) {
        // d passes through Util.byteConvert32Bytes and byteToHex before sealing; getPrivateKey
        // expects exactly 64 uppercase hex characters back.
        return pinCipher(pin).encryptData_ECB(Util.byteToHex(Util.byteConvert32Bytes(d)));
    }

    private SM4Utils pinCipher(String pin) {
        byte[] k = new byte[16];
        // The SM4 key is the first 16 bytes of SM3 of the PIN, so the same PIN rebuilds the same
        // key, which lets getPrivateKey reopen what sealKey sealed.
        System.arraycopy(SM3Data(pin.getBytes()), 0, k, 0, 16);
        SM4Utils sm4 = new SM4Utils();
        sm4.setSecretKey(Util.byteToHex(k));
        sm4.setHexString(true);
        return sm4;
    }
}
