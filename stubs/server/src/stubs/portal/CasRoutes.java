package stubs.portal;

import static stubs.portal.PortalServer.DATA;
import static stubs.portal.PortalServer.enc;
import static stubs.portal.PortalServer.md5;
import static stubs.portal.PortalServer.route;
import static stubs.portal.PortalServer.user;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import stubs.portal.PortalServer.Req;

/**
 * Stand-in for the portal's CAS server and the user, quick-login, QR-login and third-party-login
 * endpoints the app's login calls (see PortalServer). Logins end in 302 with a one-time service
 * ticket; proxyValidate answers the user's attributes from the data file, and an application's
 * ticket check logs the application in; logout ends the CAS login and the applications' alike.
 */
class CasRoutes {
    static final SecureRandom RANDOM = new SecureRandom();
    /** service ticket -> {login, service} */
    static final Map<String, String[]> TICKETS = new ConcurrentHashMap<>();
    /** one-time password "CUS-TICKETNO-KIND-KEY" -> {swy it is for, login} */
    static final Map<String, String[]> LOGIN_KEYS = new ConcurrentHashMap<>();
    /** accountName|equipId|loginType -> verify info */
    static final Map<String, String> BIO = new ConcurrentHashMap<>();
    /** QR token -> {login, status: 0 shown, 1 scanned, 2 confirmed, 5 cancelled} */
    static final Map<String, String[]> QR = new ConcurrentHashMap<>();
    static final Map<String, Integer> FAILS = new ConcurrentHashMap<>();
    static final String[] DIGITS = {"111101101101111", "010110010010111", "111001111100111", "111001111001111",
            "101101111001001", "111100111001111", "111100111101111", "111001001001001", "111101111101111", "111101111001111"};

    static String id(String prefix) {
        return prefix + Long.toString(Math.abs(RANDOM.nextLong()), 36);
    }

    static String pwdMd5(String login) {
        String set = user(login, "md5");
        String plain = user(login, "password");
        return set != null ? set : plain == null ? null : md5(plain);
    }

    static Map<String, Object> result(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultCode", code);
        m.put("resultMessage", message);
        return m;
    }

    /** The user server's password and four-key answers give their text as "message". */
    static Map<String, Object> userResult(String code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("resultCode", code);
        m.put("message", message);
        return m;
    }

    static void register() {
        route("/cas/login", CasRoutes::login);
        route("/cas/plat_cas_verifycode_gen", CasRoutes::captcha);
        route("/cas/proxyValidate", CasRoutes::validate);
        route("/cas/logout", req -> {
            req.session.clear();
            req.send(200, "text/html", "<html><body>已退出</body></html>");
        });
        route("/zsdyckserver/j_spring_cas_security_logout", req -> {
            req.session.remove("user");
            req.redirect(req.base() + "/cas/logout?service=" + enc(req.param("clientUrl")));
        });
        route("/deskserver/", req -> {
            if (req.loggedIn()) req.send(200, "application/json", "{\"resultCode\":\"0000\",\"data\":[]}");
        });
        route("/userserver/rest/userNra/checkAccountPwd", req -> {
            if (!req.loggedIn()) return;
            req.json(req.param("pwd").equalsIgnoreCase(pwdMd5(req.user())) ? result("0000", "验证通过") : result("1200", "密码错误"));
        });
        route("/userserver/user/manager/resd", req -> {
            if (!req.loggedIn()) return;
            if (!req.param("osd").equalsIgnoreCase(pwdMd5(req.user()))) {
                req.json(userResult("1200", "原密码错误"));
                return;
            }
            DATA.setProperty("user." + req.user() + ".md5", req.param("ned"));
            req.json(userResult("0000", "修改成功"));
        });
        route("/userserver/rest/userBaseInfo/fourKey", req -> {
            if (!req.loggedIn()) return;
            Map<String, Object> m = userResult("0000", "");
            m.put("data", attributes(req.user()));
            req.json(m);
        });
        // The third-party account binding pages (H5), behind the login.
        route("/zswebserver/authapp/dist/", req -> {
            if (req.loggedIn()) req.send(200, "text/html", "<html><body>第三方账号关联: " + req.user() + "</body></html>");
        });
        bio();
        qr();
        route("/userserver/rest/mobile/quickLogin/authSwApp", req -> {
            // The provider's auth code stands for its account: bind.<authType>.<code> names the portal user.
            String login = DATA.getProperty("bind." + req.param("authType") + "." + req.param("authCode"));
            if (login == null) {
                req.json(result("0006", "未关联门户账号"));
                return;
            }
            String openid = md5(req.param("authType") + req.param("authCode"));
            String ticket = id("TP-");
            LOGIN_KEYS.put("CUS-TICKETNO-" + ("2".equals(req.param("authType")) ? "15-" : "16-") + ticket, new String[]{openid, login});
            Map<String, Object> m = result("0000", "");
            m.put("openid", openid);
            m.put("ticket", ticket);
            req.json(m);
        });
    }

    static void login(Req req) throws IOException {
        String service = req.param("service");
        if (!"POST".equals(req.ex.getRequestMethod())) {
            // An existing login here always answers a GET with a ticket for the service, and the
            // renew parameter is never read; under the CAS protocol, renew=true makes the server
            // ask for credentials again instead of using the existing login.
            if (req.user() != null && !service.isEmpty()) {
                req.redirect(withTicket(req.user(), service));
                return;
            }
            String lt = id("LT-");
            req.session.put("lt", lt);
            StringBuilder page = new StringBuilder("<html><body><form id=\"fm1\" method=\"post\">\n");
            String[][] hidden = {{"lt", lt}, {"execution", "e1s1"}, {"swLoginFlag", "swPwd"}, {"lpid", "P13"},
                    {"random", java.util.Base64.getEncoder().encodeToString(new java.math.BigInteger(190, RANDOM).toByteArray())}, {"serverDate", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())}};
            req.session.put("random", hidden[4][1]);
            req.session.put("serverDate", hidden[5][1]);
            for (String[] h : hidden) {
                page.append("<input type=\"hidden\" id=\"").append(h[0]).append("\" name=\"").append(h[0])
                        .append("\" value=\"").append(h[1]).append("\" />\n");
            }
            req.send(200, "text/html", page.append("</form></body></html>").toString());
            return;
        }
        String swy = req.param("swy"), swm = req.param("swm");
        if (!req.param("lt").equals(req.session.remove("lt"))) {
            fail(req, "登录页面已过期，请刷新后重试", null);
            return;
        }
        String login = swy;
        if (swm.startsWith("CUS-TICKETNO-")) {
            String[] key = LOGIN_KEYS.remove(swm);
            if (key == null || !key[0].equals(swy)) {
                fail(req, "快捷登录已失效，请重新登录", null);
                return;
            }
            login = key[1];
        } else if ("swCard".equals(req.param("swLoginFlag"))) {
            // Mobile-shield login: the phone's certificate signed this page's random (CertRoutes).
            login = CertRoutes.shieldLogin(req);
            if (login == null || req.param("signData").isEmpty() || !req.param("random").equals(req.session.get("random"))
                    || !req.param("serverDate").equals(req.session.get("serverDate"))) {
                fail(req, "证书登录失败", null);
                return;
            }
        } else {
            Object captcha = req.session.remove("captcha");
            if (captcha == null || !req.param("verifyCode").equalsIgnoreCase((String) captcha)) {
                fail(req, "2|验证码错误", null);
                return;
            }
            int fails = FAILS.getOrDefault(swy, 0);
            if (pwdMd5(swy) != null && fails >= 4) {
                fail(req, "1|该用户名已被锁定", 9999);
                return;
            }
            if (!swm.equalsIgnoreCase(String.valueOf(pwdMd5(swy)))) {
                if (pwdMd5(swy) != null) FAILS.put(swy, ++fails);
                fail(req, "1|用户名或密码错误", pwdMd5(swy) != null ? fails : null);
                return;
            }
            FAILS.remove(swy);
        }
        if ("true".equals(user(login, "frozen"))) {
            req.redirect(req.base() + "/userserver/user/stateless/unfreezeAccount/unfreezeAccountFirstStep");
            return;
        }
        req.session.put("user", login);
        req.redirect(withTicket(login, service.isEmpty() ? req.base() + "/masserver/j_spring_cas_security_check" : service));
    }

    static String withTicket(String login, String service) {
        String ticket = id("ST-");
        TICKETS.put(ticket, new String[]{login, service});
        return service + (service.contains("?") ? "&" : "?") + "ticket=" + ticket;
    }

    /** The login page again with the error block: CODE|text, and the failure count when there is one. */
    static void fail(Req req, String message, Integer errors) throws IOException {
        String text = message.substring(message.indexOf('|') + 1);
        req.send(200, "text/html", "<html><body>\n<div id=\"lg_res_msg\" style=\"display:none\">" + message + "</div>\n"
                + "<div id=\"lg_res_info\" style=\"display:none\">" + PortalServer.GSON.toJson(result("1001", text)) + "</div>\n"
                + (errors == null ? "" : "<script>var errornum =  " + errors + ";</script>\n") + "</body></html>");
    }

    static void captcha(Req req) throws IOException {
        StringBuilder code = new StringBuilder();
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 100; x++) for (int y = 0; y < 40; y++) img.setRGB(x, y, 0xF0F0F0 - RANDOM.nextInt(0x101010));
        for (int i = 0; i < 4; i++) {
            int d = RANDOM.nextInt(10);
            code.append(d);
            for (int bit = 0; bit < 15; bit++) {
                if (DIGITS[d].charAt(bit) != '1') continue;
                for (int dx = 0; dx < 5; dx++) for (int dy = 0; dy < 5; dy++) img.setRGB(8 + i * 23 + bit % 3 * 5 + dx, 7 + bit / 3 * 5 + dy, 0x296DE4);
            }
        }
        req.session.put("captcha", code.toString());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        req.send(200, "image/png", png.toByteArray());
    }

    static Map<String, String> attributes(String login) {
        Map<String, String> m = new LinkedHashMap<>();
        String prefix = "user." + login + ".";
        for (String k : DATA.stringPropertyNames()) {
            String name = k.startsWith(prefix) ? k.substring(prefix.length()) : "";
            if (!name.isEmpty() && !name.equals("password") && !name.equals("md5") && !name.equals("frozen")) m.put(name, DATA.getProperty(k));
        }
        return m;
    }

    /**
     * A service as tickets are matched to it: scheme, host, path and query, without a trailing ? or & and without
     * the port (the app rebuilds a ticket's service as https://HOST/PATH, which is the portal on its default port).
     */
    static String serviceKey(String service) {
        return service.replaceFirst("^(\\w+://[^/:?#]+):\\d+", "$1").replaceAll("[?&]$", "");
    }

    /** The user of a service ticket issued for this service, or null; a ticket is used once. */
    static String ticketUser(String ticket, String service) {
        String[] t = TICKETS.remove(ticket);
        return t != null && serviceKey(t[1]).equals(serviceKey(service)) ? t[0] : null;
    }

    /**
     * An application's ticket check (/APP/j_spring_cas_security_check): a ticket issued for it logs the application
     * in, which then returns to the page that sent to the CAS login; else it answers with the logged-in user.
     */
    static void check(Req req) throws IOException {
        String login = ticketUser(req.param("ticket"), req.base() + req.ex.getRequestURI().getPath());
        if (login != null) {
            req.appLogIn(login);
            Object page = req.session.remove("page." + req.app());
            if (page != null) {
                req.redirect((String) page);
                return;
            }
        }
        if (req.loggedIn()) req.send(200, "text/html", "<html><body>" + req.appUser() + "</body></html>");
    }

    static void validate(Req req) throws IOException {
        // Only service tickets from this stub's own logins are found here, and pgtUrl is ignored;
        // a CAS server's proxyValidate also accepts proxy tickets and can issue a proxy-granting
        // ticket.
        String login = ticketUser(req.param("ticket"), req.param("service"));
        StringBuilder xml = new StringBuilder("<cas:serviceResponse xmlns:cas=\"http://www.yale.edu/tp/cas\">\n");
        if (login == null) {
            xml.append("<cas:authenticationFailure code=\"INVALID_TICKET\">ticket not recognized</cas:authenticationFailure>\n");
        } else {
            xml.append("<cas:authenticationSuccess>\n<cas:user>").append(login).append("</cas:user>\n<cas:attributes>\n");
            attributes(login).forEach((k, v) -> xml.append("<cas:").append(k).append('>').append(v).append("</cas:").append(k).append(">\n"));
            xml.append("</cas:attributes>\n</cas:authenticationSuccess>\n");
        }
        req.send(200, "text/xml", xml.append("</cas:serviceResponse>").toString());
    }

    static void bio() {
        // startBio/closeBio need the logged-in account; queryBio/checkBio come from the login screen.
        route("/userserver/user/mobileTerminal/startBio", req -> {
            if (!req.loggedIn()) return;
            if (!req.user().equals(req.param("accountName"))) {
                req.json(result("1001", "账号与登录用户不一致"));
                return;
            }
            String type = req.param("loginType");
            String info = "3".equals(type) ? req.param("verifyInfo") : id("BIO-");
            BIO.put(req.user() + "|" + req.param("equipId") + "|" + type, info);
            req.json(result("0000", info));
        });
        route("/userserver/user/mobileTerminal/closeBio", req -> {
            if (!req.loggedIn()) return;
            BIO.remove(req.user() + "|" + req.param("equipId") + "|" + req.param("loginType"));
            req.json(result("0000", "关闭成功"));
        });
        route("/zsdyckserver/app/queryBio", req -> {
            StringBuilder enable = new StringBuilder();
            for (String type : new String[]{"1", "2", "3"}) {
                if (BIO.containsKey(req.param("accountName") + "|" + req.param("equipId") + "|" + type)) enable.append(type);
            }
            Map<String, Object> m = result("0000", "");
            m.put("enable", enable.toString());
            req.json(m);
        });
        route("/zsdyckserver/app/checkBio", req -> {
            String type = req.param("loginType");
            String info = BIO.get(req.param("accountName") + "|" + req.param("equipId") + "|" + type);
            if (info == null || !info.equals(req.param("verifyInfo"))) {
                req.json(result("1101", "验证失败"));
                return;
            }
            String hash = id("H");
            LOGIN_KEYS.put("CUS-TICKETNO-" + Map.of("1", "03", "2", "02", "3", "01").get(type) + "-" + hash,
                    new String[]{req.param("accountName"), req.param("accountName")});
            req.json(result("0000", hash));
        });
    }

    static void qr() {
        // The computer's side: a logged-in browser shows a token as QR code, then confirms (2) or cancels (5).
        route("/zsdyckserver/qr/pc/token", req -> {
            if (!req.loggedIn()) return;
            String token = id("QR-");
            QR.put(token, new String[]{req.user(), "0"});
            req.json(Map.of("token", token));
        });
        route("/zsdyckserver/qr/pc/confirm", req -> {
            String[] qr = QR.get(req.param("token"));
            if (req.loggedIn() && qr != null && qr[0].equals(req.user())) qr[1] = req.param("status");
            req.json(Map.of("failCode", qr == null ? "1" : "0"));
        });
        // The phone's side.
        route("/zsdyckserver/qr/applogin/initScanStatus", req -> {
            String[] qr = QR.get(req.param("token"));
            if (qr == null || !"0".equals(qr[1])) {
                req.json(Map.of("failCode", "1", "failInfo", "二维码已失效"));
                return;
            }
            qr[1] = "1";
            req.json(Map.of("failCode", "0", "userName", qr[0]));
        });
        route("/zsdyckserver/qr/applogin/queryLoginStatus", req -> {
            String status = "";
            for (String[] qr : QR.values()) if (qr[0].equals(req.param("accountName"))) status = qr[1];
            req.json(Map.of("failCode", "0", "status", status));
        });
        route("/zsdyckserver/qr/applogin/initapplogin", req -> {
            String[] qr = QR.remove(req.param("token"));
            if (qr == null || !"2".equals(qr[1]) || !qr[0].equals(req.param("accountName"))) {
                req.json(Map.of("failCode", "1", "failInfo", "二维码已失效"));
                return;
            }
            String hash = id("H");
            LOGIN_KEYS.put("CUS-TICKETNO-18-" + hash, new String[]{qr[0], qr[0]});
            req.json(Map.of("failCode", "0", "Hash", hash));
        });
        route("/zsdyckserver/qr/applogin/cancelLogin", req -> {
            for (String[] qr : QR.values()) if (qr[0].equals(req.param("accountName"))) qr[1] = "5";
            req.json(Map.of("failCode", "0"));
        });
    }
}
