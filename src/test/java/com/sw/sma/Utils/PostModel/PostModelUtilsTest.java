/*
 * Runs PostModelUtils against a MobileShieldServer started on a free port for each test. The tests
 * cover registration, key and certificate creation, PIN checks and changes, SM2 signing, renewal,
 * revocation and SM4 encryption. Most PostModelUtils calls return a Future and report their
 * outcome by posting on LiveEventBus under an event name; answer waits for the Future, runs the
 * main looper so the observer fires, and returns what was posted. Certificates and signatures are
 * checked independently with Bouncy Castle's SM2 verifier on the sm2p256v1 curve.
 */
package com.sw.sma.Utils.PostModel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sw.sma.Utils.ObjectSaveToSP;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

import mobileshield.server.MobileShieldServer;
import quatetix.saas.mobileshield.sdk.AddressConfig;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostModelUtilsTest {
    /**
     * The sm2p256v1 curve parameters, used to decode public key points and to build the verifier's
     * domain.
     */
    private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    /**
     * Keeps the last value seen for each event key. answer removes its key first, so a value left
     * over from an earlier call cannot pass the check.
     */
    private final Map<String, Object> events = new HashMap<>();
    private MobileShieldServer server;
    private PostModelUtils shield;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Fixes the ANDROID_ID and the stored login user name before the instance is created. The
        // certificate subject is later expected to contain CN=alice.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ObjectSaveToSP.setObjectToShare(app, "CAS_INFO", "LoginUserName", "alice");
        // Port 0 lets the server pick a free port. Its URL then becomes the SDK's post address.
        server = MobileShieldServer.start(0);
        AddressConfig.post_url = server.url();
        // Clearing the static instance makes getInstance build a new one for this test's server
        // and settings.
        PostModelUtils.postModelUtils = null;
        shield = PostModelUtils.getInstance(app);
    }

    @After
    public void tearDown() {
        server.stop();
        AddressConfig.post_url = null;
    }

    /** Waits for the call, delivers its LiveEventBus answer and returns the value posted under key. */
    private Object answer(Future<?> call, String key) throws Exception {
        events.remove(key);
        // Each call adds another observer on the key. events.put keeps only the newest value, so
        // the extra observers do not change the result.
        LiveEventBus.get(key).observeForever(v -> events.put(key, v));
        call.get();
        // LiveEventBus hands values to observers on the main thread, and Robolectric only runs
        // that looper when idled, so the value is present only after this step.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no " + key, events.containsKey(key));
        return events.get(key);
    }

    private String queryUser() throws Exception {
        // The one-element array lets the anonymous listener store either the success result or the
        // error code. Waiting on the returned Future ensures it is set before it is read.
        String[] result = new String[1];
        shield.queryUserByUdid(new BaseListener() {
            public void onSuccess(String r) {
                result[0] = r;
            }

            public void onError(String code) {
                result[0] = code;
            }
        }).get();
        return result[0];
    }

    /**
     * Verifies a DER-encoded SM2 signature over the raw message. SM2Signer derives Z from its
     * default user ID and the public key and hashes Z with the message itself, so the caller
     * passes the message unhashed.
     */
    private static boolean sm2Verify(byte[] publicKey, byte[] message, byte[] derSignature) {
        SM2Signer signer = new SM2Signer();
        signer.init(false, new ECPublicKeyParameters(SM2.getCurve().decodePoint(publicKey), new ECDomainParameters(SM2)));
        signer.update(message, 0, message.length);
        return signer.verifySignature(derSignature);
    }

    @Test
    public void applySignRenewAndRevokeAgainstTheServer() throws Exception {
        assertEquals("alice", answer(shield.register("pw123456", "13000000000", "a@mail.example"), "registonSuccess"));
        // Registering the same user a second time is expected to fail with this error code.
        assertEquals("0X08000000", answer(shield.register("pw123456", "13000000000", "a@mail.example"), "registonError"));

        // key pair on the device, certificate from the server's CA for that key
        String certB64 = (String) answer(shield.generateKeyCusCert("123456", "110101199001011234", "91110000MA0000000X", "6"),
                "generateKeyCusCertonCertSuccess");
        Certificate cert = Certificate.getInstance(Base64.decode(certB64, Base64.NO_WRAP));
        byte[] pub = Base64.decode((String) answer(shield.getPublicKey(), "getPublicKeyonSuccess"), Base64.NO_WRAP);
        // The device's public key must equal the key bits in the issued certificate, which ties
        // the certificate to the key pair generated on the device.
        assertArrayEquals(pub, cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes());
        assertTrue(cert.getSubject().toString().contains("CN=alice"));
        // Checks the issuer's signature by verifying the DER form of the to-be-signed part against
        // the server's CA public key.
        assertTrue(sm2Verify(server.caPublicKey(), cert.getTBSCertificate().getEncoded("DER"), cert.getSignature().getOctets()));
        assertEquals("{\"userId\":\"alice\"}", queryUser());
        CertBaseDataBean info = (CertBaseDataBean) answer(shield.getCertInfo(), "certBaseDataBeanSuccess");
        // seriealNum is a hexadecimal string, so it is parsed in base 16 before being compared
        // with the certificate's serial number.
        assertEquals(cert.getSerialNumber().getValue(), new BigInteger(info.cert.seriealNum, 16));

        // PIN: the right one opens the key, a wrong one is refused; a changed PIN replaces the old one
        assertEquals("123456", answer(shield.checkPinIndex("123456"), "checkPinIndexSuccess"));
        assertEquals("0x00000050", answer(shield.checkPinIndex("654321"), "checkPinIndexError"));
        answer(shield.changePin("123456", "112233"), "changePinonSuccess");
        // After the change, the old PIN is refused with the same code as a wrong PIN, and the new
        // one is accepted.
        assertEquals("0x00000050", answer(shield.checkPinQjq("123456"), "checkPinQjqonError"));
        assertEquals("112233", answer(shield.checkPinQjq("112233"), "checkPinQjqonSuccess"));

        // sign as the login and the page do: SM3(Z || M) with the public key, signed under the PIN, DER-encoded
        byte[] message = "login-random-4711".getBytes();
        // The hash given to sign already includes Z from the public key, while sm2Verify hashes
        // the raw message itself. A passing check shows that both compute the same digest.
        byte[] hash = shield.SM3DataWithPublicKey(pub, message);
        byte[] raw = Base64.decode((String) answer(shield.sign("112233", hash), "signonSuccess"), Base64.NO_WRAP);
        // sign returns the signature in raw form. It is DER-encoded here because
        // SM2Signer.verifySignature expects DER by default.
        byte[] der = shield.DEREncodeSM2Signature(raw);
        assertTrue(sm2Verify(pub, message, der));
        assertTrue(!sm2Verify(pub, "other".getBytes(), der));
        assertEquals("0x00000050", answer(shield.sign("000000", hash), "signonError"));

        // renewal: a new certificate for the same key, the old one revoked
        answer(shield.updateCusCert("110101199001011234", "91110000MA0000000X", "6"), "updateCusCertonCertSuccess");
        CertBaseDataBean renewed = (CertBaseDataBean) answer(shield.getCertInfo(), "certBaseDataBeanSuccess");
        assertNotEquals(info.cert.seriealNum, renewed.cert.seriealNum);
        // Renewal issues a new serial number and revokes the first certificate on the server.
        assertTrue(server.isRevoked(cert.getSerialNumber().getValue()));

        // revoke: certificate revoked on the server, key and certificate gone from the device
        answer(shield.revokeCert(null, "alice"), "revokeCertonReqSuccess");
        assertTrue(server.isRevoked(new BigInteger(renewed.cert.seriealNum, 16)));
        // Once revoked, the certificate info, user lookup and public key queries each answer with
        // an error code instead of data.
        assertEquals("0X05000000", answer(shield.getCertInfo(), "certBaseDataBeanError"));
        assertEquals("0x00000073", queryUser());
        assertEquals("0x00000045", answer(shield.getPublicKey(), "getPublicKeyonError"));
    }

    @Test
    public void sm4EncryptsAndDecryptsBothModes() throws Exception {
        // Encrypts the same text with the ECB call (no IV) and the CBC call (with iv), then
        // decrypts each result. Here a first argument of 1 encrypts and 0 decrypts, as the round
        // trips back to text show.
        String key = "0123456789abcdef", iv = "fedcba9876543210", text = "会议密钥 client-secret";
        String ecb = (String) answer(shield.SM4SymEnDecrypt(1, 0, text, key, null), "resultSm4");
        String cbc = (String) answer(shield.SM4SymEnDecrypt(1, 1, text, key, iv), "resultSm4");
        assertNotEquals(ecb, cbc);
        assertEquals(text, answer(shield.SM4SymEnDecrypt(0, 0, ecb, key, null), "resultSm4"));
        assertEquals(text, answer(shield.SM4SymEnDecrypt(0, 1, cbc, key, iv), "resultSm4"));
        // decryptSM4Data decrypts the ECB output with the key alone and returns the text directly,
        // without a LiveEventBus answer.
        assertEquals(text, shield.decryptSM4Data(ecb, key));
    }
}
