/*
 * Stand-in for the mobile-shield management server (the SDK's "post" server, R.string.post_url) and its CA.
 * HTTP POST of {"command", "data"} JSON; answers carry "errCode" ("0X01000000" = success). It keeps users,
 * their devices and certificates in memory and issues real SM2 certificates (SM3withSM2) from its own CA for
 * the PKCS#10 requests it gets. Start: MobileShieldServer.start(port) (0 = any free port), or main [port].
 */
package mobileshield.server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobileShieldServer {
    static final String OK = "0X01000000", NO_USER = "0X02000000", NO_CERT = "0X05000000",
            USER_EXISTS = "0X08000000", BAD_REQUEST = "0x00000010", BAD_P10 = "0x00000068", OTHER_DEVICE = "0x00000602";
    static final long DAY = 24L * 60 * 60 * 1000;
    static final X9ECParameters SM2_P256 = GMNamedCurves.getByName("sm2p256v1");
    static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2_P256);
    static final AlgorithmIdentifier SM3_WITH_SM2 = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3, DERNull.INSTANCE);

    static class Cert {
        BigInteger serial;
        String der, udid;
        Date from, to;
        boolean revoked;
    }

    static class User {
        String passwd, comname, phone, email;
        List<String> devices = new ArrayList<>();
        Cert cert;
        String encCert, encPrivate;
        List<Cert> history = new ArrayList<>();
    }

    final Map<String, User> users = new HashMap<>();
    final X500Name caName = new X500Name("CN=Mobile Shield Test CA,O=Stand-in,C=CN");
    final AsymmetricCipherKeyPair caKey;
    final SecureRandom random = new SecureRandom();
    /** Validity of an issued certificate. */
    public long validityDays = 365;
    private HttpServer http;

    public MobileShieldServer() {
        ECKeyPairGenerator gen = new ECKeyPairGenerator();
        gen.init(new ECKeyGenerationParameters(DOMAIN, random));
        caKey = gen.generateKeyPair();
    }

    public static MobileShieldServer start(int port) throws Exception {
        MobileShieldServer s = new MobileShieldServer();
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.http.createContext("/", ex -> {
            byte[] out;
            try (InputStream in = ex.getRequestBody()) {
                out = s.handle(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        s.http.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/MobileShield/mobileshield.do";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 9080).url());
    }

    synchronized String handle(String body) {
        JSONObject answer = new JSONObject();
        try {
            JSONObject req = JSONObject.parseObject(body);
            JSONObject data = req.getJSONObject("data");
            answer.put("errCode", command(req.getString("command"), data == null ? new JSONObject() : data, answer));
        } catch (Exception e) {
            answer.put("errCode", BAD_REQUEST);
        }
        return answer.toJSONString();
    }

    private String command(String command, JSONObject d, JSONObject answer) throws Exception {
        String loginid = d.getString("loginid"), udid = d.getString("udid");
        User user = loginid == null ? null : users.get(loginid);
        if ("register".equals(command)) {
            if (user != null) {
                return USER_EXISTS;
            }
            user = new User();
            user.passwd = d.getString("passwd");
            user.comname = d.getString("comname");
            user.phone = d.getString("phone");
            user.email = d.getString("email");
            user.devices.add(udid);
            users.put(loginid, user);
            return OK;
        }
        if ("verifyUser".equals(command)) {
            return user == null ? OK : USER_EXISTS;
        }
        if (command == null || user == null) {
            return command == null ? BAD_REQUEST : NO_USER;
        }
        switch (command) {
            case "applyCert": {
                if (user.cert != null && !user.devices.contains(udid)) {
                    return OTHER_DEVICE;
                }
                CertificationRequest p10 = CertificationRequest.getInstance(Base64.getDecoder().decode(d.getString("p10")));
                CertificationRequestInfo info = p10.getCertificationRequestInfo();
                SubjectPublicKeyInfo spki = info.getSubjectPublicKeyInfo();
                if (!verify(spki, info.getEncoded("DER"), p10.getSignature().getOctets())) {
                    return BAD_P10;
                }
                if (!user.devices.contains(udid)) {
                    user.devices.add(udid);
                }
                answer.put("signCert", issue(user, udid, info.getSubject(), spki));
                return OK;
            }
            case "delayCert": {
                Cert old = user.cert;
                if (old == null || !user.devices.contains(udid)) {
                    return NO_CERT;
                }
                Certificate c = Certificate.getInstance(Base64.getDecoder().decode(old.der));
                old.revoked = true;
                answer.put("signCert", issue(user, udid, c.getSubject(), c.getSubjectPublicKeyInfo()));
                return OK;
            }
            case "certinfo": {
                if (user.cert == null || !user.devices.contains(udid)) {
                    return NO_CERT;
                }
                answer.put("cert", describe(user.cert));
                return OK;
            }
            case "getCert":
                if (user.cert == null) {
                    return NO_CERT;
                }
                answer.put("signCert", user.cert.der);
                answer.put("encCert", user.encCert);
                answer.put("encPrivate", user.encPrivate);
                return OK;
            case "getInfo":
                if (user.cert == null) {
                    return NO_CERT;
                }
                Certificate c = Certificate.getInstance(Base64.getDecoder().decode(user.cert.der));
                answer.put("pubKey", Base64.getEncoder().encodeToString(c.getSubjectPublicKeyInfo().getPublicKeyData().getBytes()));
                return OK;
            case "updateCert":
                if (d.getString("encCert") != null) {
                    user.encCert = d.getString("encCert");
                }
                if (d.getString("encPrivate") != null) {
                    user.encPrivate = d.getString("encPrivate");
                }
                return OK;
            case "delKey":
                if (user.cert == null) {
                    return NO_CERT;
                }
                user.cert.revoked = true;
                user.cert = null;
                user.devices.remove(udid);
                return OK;
            case "signinfo":
                answer.put("signInfo", new ArrayList<>());
                return OK;
            default:
                return BAD_REQUEST;
        }
    }

    /** Whether the certificate with this serial was issued here and revoked. */
    public synchronized boolean isRevoked(BigInteger serial) {
        for (User u : users.values()) {
            for (Cert c : u.history) {
                if (c.serial.equals(serial)) {
                    return c.revoked;
                }
            }
        }
        return false;
    }

    /** The CA's public key, uncompressed point. */
    public byte[] caPublicKey() {
        return ((ECPublicKeyParameters) caKey.getPublic()).getQ().getEncoded(false);
    }

    private static boolean verify(SubjectPublicKeyInfo spki, byte[] data, byte[] signature) {
        if (!X9ObjectIdentifiers.id_ecPublicKey.equals(spki.getAlgorithm().getAlgorithm())) {
            return false;
        }
        SM2Signer signer = new SM2Signer();
        signer.init(false, new ECPublicKeyParameters(
                SM2_P256.getCurve().decodePoint(spki.getPublicKeyData().getBytes()), DOMAIN));
        signer.update(data, 0, data.length);
        return signer.verifySignature(signature);
    }

    private String issue(User user, String udid, X500Name subject, SubjectPublicKeyInfo spki) throws Exception {
        Cert cert = new Cert();
        cert.serial = new BigInteger(64, random).abs().add(BigInteger.ONE);
        cert.udid = udid;
        cert.from = new Date(System.currentTimeMillis() / 1000 * 1000);
        cert.to = new Date(cert.from.getTime() + validityDays * DAY);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(cert.serial));
        tbs.setIssuer(caName);
        tbs.setSubject(subject);
        tbs.setStartDate(new Time(cert.from));
        tbs.setEndDate(new Time(cert.to));
        tbs.setSubjectPublicKeyInfo(spki);
        tbs.setSignature(SM3_WITH_SM2);
        TBSCertificate t = tbs.generateTBSCertificate();
        SM2Signer signer = new SM2Signer();
        signer.init(true, new org.bouncycastle.crypto.params.ParametersWithRandom(caKey.getPrivate(), random));
        byte[] encoded = t.getEncoded("DER");
        signer.update(encoded, 0, encoded.length);
        byte[] sig = signer.generateSignature();
        org.bouncycastle.asn1.ASN1EncodableVector v = new org.bouncycastle.asn1.ASN1EncodableVector();
        v.add(t);
        v.add(SM3_WITH_SM2);
        v.add(new DERBitString(sig));
        cert.der = Base64.getEncoder().encodeToString(
                Certificate.getInstance(new org.bouncycastle.asn1.DERSequence(v)).getEncoded("DER"));
        if (user.cert != null) {
            user.cert.revoked = true;
        }
        user.cert = cert;
        user.history.add(cert);
        return cert.der;
    }

    private Map<String, String> describe(Cert cert) {
        Certificate c = Certificate.getInstance(Base64.getDecoder().decode(cert.der));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Map<String, String> m = new HashMap<>();
        m.put("country", "CN");
        m.put("certId", cert.serial.toString(16).toUpperCase());
        m.put("from", f.format(cert.from));
        m.put("to", f.format(cert.to));
        m.put("issuer", c.getIssuer().toString());
        m.put("seriealNum", cert.serial.toString(16).toUpperCase());
        m.put("signAlg", "SM2");
        m.put("hashAlg", "SM3");
        m.put("pubKey", Base64.getEncoder().encodeToString(c.getSubjectPublicKeyInfo().getPublicKeyData().getBytes()));
        m.put("user", c.getSubject().toString());
        m.put("version", "V3");
        m.put("trust", cert.revoked ? "0" : "1");
        return m;
    }
}
