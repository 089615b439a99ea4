package stubs.portal;

import static stubs.portal.AppRoutes.app;
import static stubs.portal.AppRoutes.map;
import static stubs.portal.PortalServer.route;
import static stubs.portal.PortalServer.user;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Stand-in for the portal's meeting-config and mini-program endpoints (see PortalServer), data in
 * stubs/server/app.properties. The meeting SDK's enterprise id, client id and secret (meeting.OSTYPE.*) are
 * answered SM4-encrypted (ECB, PKCS#7, Base64) under the key text MeetingController derives from the user's
 * login name: its first six characters, space-padded and upper-cased, then the code's literal suffix. SM4 keys
 * on 128 bits: the first 16 bytes of that text.
 */
class MeetingRoutes {
    static String sm4(byte[] key, String text) {
        try {
            BufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new SM4Engine());
            cipher.init(true, new KeyParameter(key, 0, 16));
            byte[] in = text.getBytes(StandardCharsets.UTF_8), out = new byte[cipher.getOutputSize(in.length)];
            int n = cipher.processBytes(in, 0, in.length, out, 0);
            n += cipher.doFinal(out, n);
            return Base64.getEncoder().encodeToString(Arrays.copyOf(out, n));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register() {
        route("/zsdyckserver/app/call/getInitInfo", req -> {
            if (!req.loggedIn()) return;
            String p = "meeting." + req.param("osType") + ".";
            if (app(p + "enterprise_Id") == null) {
                req.json(map("code", "1", "msg", "不支持的终端类型"));
                return;
            }
            String login = user(req.user(), "login_name") != null ? user(req.user(), "login_name") : req.user();
            byte[] key = (String.format("%6s", login).substring(0, 6).toUpperCase(Locale.ROOT) + "<KEY_SUFFIX>")
                    .getBytes(StandardCharsets.UTF_8);
            Map<String, Object> data = map("host", req.ex.getLocalAddress().getHostString(), "port", app(p + "port"));
            for (String k : new String[]{"client_secret", "client_id", "enterprise_Id"}) data.put(k, sm4(key, app(p + k)));
            req.json(map("code", "0", "msg", "成功", "data", data));
        });
        route("/zsdyckserver/app/getAppIdInfo", req -> {
            if (!req.loggedIn()) return;
            String p = "mini." + req.param("appType") + ".";
            req.json(app(p + "appId") == null ? map("code", "1", "msg", "未开通该小程序")
                    : map("code", "0", "msg", "成功", "data", map("appId", app(p + "appId"), "path", app(p + "path"))));
        });
    }
}
