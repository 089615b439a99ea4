package stubs.portal;

import static stubs.portal.CasRoutes.result;
import static stubs.portal.PortalServer.DATA;
import static stubs.portal.PortalServer.GSON;
import static stubs.portal.PortalServer.route;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.SM2Signer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.portal.PortalServer.Req;

/**
 * Stand-in for the portal's mobile-shield certificate server (mscertserver: a phone's application and its state),
 * the user server's unbinding of a shield number, and the check of a shield login (see PortalServer). Applications
 * live in memory by phone id, seeded from the data file (mscert.PHONEID=LOGIN,STATE); the certificates are those of
 * the management-server stand-in (mobileshield.server.MobileShieldServer at the setting post_url), asked over HTTP.
 * States (failCode): 101 none, 201 to be confirmed with the IC card, 202 confirmed, 203 refused, 0 issued,
 * 204 frozen, 205 lost.
 */
class CertRoutes {
    static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
    /** phone id -> {login, state} */
    static final Map<String, String[]> APPLIED = new ConcurrentHashMap<>();

    static void register() {
        for (String k : DATA.stringPropertyNames()) {
            if (k.startsWith("mscert.")) APPLIED.put(k.substring(7), DATA.getProperty(k).split(","));
        }
        route("/mscertserver/mscert/preapplycert", req -> {
            if (!req.loggedIn()) return;
            String[] a = APPLIED.get(req.param("phoneId"));
            if (a != null && !a[0].equals(req.user())) {
                req.json(Map.of("failCode", "1", "failInfo", "该设备已申请其他账号的手机盾证书"));
                return;
            }
            APPLIED.put(req.param("phoneId"), new String[]{req.user(), "201"});
            req.json(Map.of("failCode", "0", "failInfo", ""));
        });
        route("/mscertserver/mscert/querymycert/", req -> {
            if (!req.loggedIn()) return;
            String[] a = APPLIED.get(req.ex.getRequestURI().getPath().substring("/mscertserver/mscert/querymycert/".length()));
            req.json(Map.of("failCode", a == null || !a[0].equals(req.user()) ? "101" : state(a), "failInfo", ""));
        });
        // The computer's side: the logged-in user confirms (202) or refuses (203) a phone's application.
        route("/mscertserver/mscert/pc/confirm", req -> {
            if (!req.loggedIn()) return;
            String[] a = APPLIED.get(req.param("phoneId"));
            if (a != null && a[0].equals(req.user()) && "201".equals(a[1]) && req.param("status").matches("20[23]")) a[1] = req.param("status");
            req.json(Map.of("failCode", a == null ? "1" : "0"));
        });
        route("/userserver/rest/cancel/cancelBindCard", req -> {
            if (!req.loggedIn()) return;
            for (Map.Entry<String, String[]> e : APPLIED.entrySet()) {
                if (e.getValue()[0].equals(req.user()) && msString(e.getKey()).equals(req.param("cardNo"))) {
                    APPLIED.remove(e.getKey());
                    req.json(result("0000", "解绑成功"));
                    return;
                }
            }
            req.json(result("2005", "该手机盾未绑定"));
        });
    }

    /** The state, a confirmed application becoming 0 once the management server has issued its certificate. */
    static String state(String[] a) {
        if ("202".equals(a[1]) && certificate(a[0]) != null) a[1] = "0";
        return a[1];
    }

    /** The shield number the app shows for a phone id: "MS2" and the last 10 hex digits of SM3(id). */
    static String msString(String phoneId) {
        SM3Digest sm3 = new SM3Digest();
        byte[] in = phoneId.getBytes(StandardCharsets.UTF_8), out = new byte[32];
        sm3.update(in, 0, in.length);
        sm3.doFinal(out, 0);
        StringBuilder hex = new StringBuilder();
        for (byte b : out) hex.append(String.format("%02X", b));
        return "MS2" + hex.substring(hex.length() - 10);
    }

    /** The user's current certificate at the management server, or null. */
    static Certificate certificate(String login) {
        try {
            String body = GSON.toJson(Map.of("command", "getCert", "data", Map.of("loginid", login)));
            HttpRequest post = HttpRequest.newBuilder(URI.create(System.getProperty("post_url", "http://127.0.0.1:9080/MobileShield/mobileshield.do")))
                    .header("Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build();
            Map<?, ?> answer = GSON.fromJson(HttpClient.newHttpClient().send(post, HttpResponse.BodyHandlers.ofString()).body(), Map.class);
            return answer.get("signCert") == null ? null : Certificate.getInstance(Base64.getDecoder().decode((String) answer.get("signCert")));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The user of a shield login: the shield number (icCard) of an issued application whose current certificate
     * (certNo, its serial in hex) verifies signData, the DER SM2 signature of the login page's random (Base64-decoded);
     * else null.
     */
    static String shieldLogin(Req req) {
        for (Map.Entry<String, String[]> e : APPLIED.entrySet()) {
            if (!msString(e.getKey()).equals(req.param("icCard")) || !"0".equals(state(e.getValue()))) continue;
            Certificate cert = certificate(e.getValue()[0]);
            if (cert == null || !cert.getSerialNumber().getValue().toString(16).equalsIgnoreCase(req.param("certNo"))) return null;
            try {
                byte[] random = Base64.getDecoder().decode(req.param("random"));
                SM2Signer signer = new SM2Signer();
                signer.init(false, new ECPublicKeyParameters(SM2.getCurve().decodePoint(
                        cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes()), new ECDomainParameters(SM2)));
                signer.update(random, 0, random.length);
                return signer.verifySignature(Base64.getDecoder().decode(req.param("signData"))) ? e.getValue()[0] : null;
            } catch (RuntimeException bad) {
                return null;
            }
        }
        return null;
    }
}
