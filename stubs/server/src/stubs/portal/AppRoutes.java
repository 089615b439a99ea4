package stubs.portal;

import static stubs.portal.PortalServer.DATA;
import static stubs.portal.PortalServer.route;
import static stubs.portal.PortalServer.user;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import stubs.portal.PortalServer.Req;

/**
 * Stand-in for the portal's app-server endpoints that the app's own jobs call (see PortalServer): version check
 * and the update's APK, H5 app list, service messages and system news, the message subscribe pages, ID supplement,
 * module access log, OCR token and ID-card OCR, file download for preview, and a computer's QR login confirmed by
 * the phone. Data: stubs/server/app.properties (or the file the setting sw.portal.app names); files for download:
 * stubs/server/files (or sw.portal.files). No OCR engine: a readable image of the card is read as the ID card on
 * file of the user the token was given to.
 */
public class AppRoutes {
    /** The data file's values; tests may change them (e.g. app.version). */
    public static final java.util.Properties APP = new java.util.Properties();
    /** OCR token -> {login, expiry millis} */
    static final Map<String, String[]> OCR_TOKENS = new ConcurrentHashMap<>();
    /** computer's QR login token -> the login that let it in, "" until then */
    static final Map<String, String> QR_LOGIN = new ConcurrentHashMap<>();
    static final Map<String, Integer> ACCESS = new ConcurrentHashMap<>();
    static final File FILES = new File(System.getProperty("sw.portal.files", "stubs/server/files"));

    static String app(String key) {
        return APP.getProperty(key);
    }

    static String[] fields(String key) {
        return app(key).split("\\|", -1);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String hex(byte[] data) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    /** The update package of a version: a zip naming it (no real build). */
    static byte[] apk(String version) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry entry = new ZipEntry("version.txt");
            entry.setTime(0);
            zip.putNextEntry(entry);
            zip.write(version.getBytes(StandardCharsets.UTF_8));
        }
        return out.toByteArray();
    }

    static List<String> subscriptions(String login) {
        String subs = app("sub." + login);
        return subs == null || subs.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(subs.split(",")));
    }

    static void register() throws IOException {
        try (InputStream in = new FileInputStream(System.getProperty("sw.portal.app", "stubs/server/app.properties"))) {
            APP.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        route("/zsdyckserver/app/getAppVer", req -> {
            String version = app("app.version");
            req.json(map("retData", map("AN_VER", version, "AN_DETAIL", app("app.detail"),
                    "AN_URL", req.base() + "/zsdyckserver/app/download/sma-" + version + ".apk", "AN_MD5", hex(apk(version)),
                    "APP_VERSION", appsVersion(), "PRIVACY_VER", Integer.valueOf(app("privacy.version")),
                    "USERPRO_VER", Integer.valueOf(app("userpro.version")))));
        });
        route("/zsdyckserver/app/download/", req -> {
            if (req.ex.getRequestURI().getPath().endsWith("/sma-" + app("app.version") + ".apk")) {
                req.send(200, "application/vnd.android.package-archive", apk(app("app.version")));
            } else {
                req.send(404, "text/plain", "no such version");
            }
        });
        route("/zsdyckserver/app/getAllMobileApps", AppRoutes::apps);
        route("/zsdyckserver/app/notice/getMessage", AppRoutes::notices);
        route("/zsdyckserver/app/news/getNewsByTimestamp", AppRoutes::news);
        route("/masserver/swapp/dist/", AppRoutes::subscribePage);
        route("/userserver/user/prsn/manage/supplePrsnInfomation", AppRoutes::supplement);
        route("/zsdyckserver/app/access/modules", req -> {
            String module = req.ex.getRequestURI().getPath().substring("/zsdyckserver/app/access/modules".length());
            Map<String, Object> m = CasRoutes.result("0000", "");
            m.put("resultData", String.valueOf(ACCESS.merge(module, 1, Integer::sum)));
            req.json(m);
        });
        route("/tokenserver/app/getOcrToken", req -> {
            if (!req.loggedIn()) return;
            if (!"swocr001".equals(req.param("msgType"))) {
                req.json(map("code", "1", "msg", "不支持的业务类型", "token", "", "expires", 0));
                return;
            }
            String token = CasRoutes.id("OCR-");
            OCR_TOKENS.put(token, new String[]{req.user(), String.valueOf(System.currentTimeMillis() + 600_000)});
            req.json(map("code", "0", "msg", "成功", "token", token, "expires", 600));
        });
        route("/swocrserver/ocr/idcard", AppRoutes::ocr);
        route("/zsdyckserver/app/file/", req -> {
            String name = req.ex.getRequestURI().getPath().substring("/zsdyckserver/app/file/".length());
            File file = new File(FILES, name);
            if (name.isEmpty() || !file.getCanonicalPath().startsWith(FILES.getCanonicalPath() + File.separator) || !file.isFile()) {
                req.send(404, "application/json", "{\"errMsg\":\"文件不存在\"}");
                return;
            }
            String type = URLConnection.guessContentTypeFromName(name);
            req.send(200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
        });
        // A computer's login page shows {"type":"qrLogin","token":…} as QR code; the phone's user lets it in; it polls.
        route("/zsdyckserver/qrlogin/token", req -> {
            String token = CasRoutes.id("QL-");
            QR_LOGIN.put(token, "");
            req.session.put("qrlogin", token);
            req.json(map("type", "qrLogin", "token", token));
        });
        route("/zsdyckserver/qrlogin/init", req -> {
            if (!req.loggedIn()) return;
            boolean ok = QR_LOGIN.replace(req.param("token"), "", req.user());
            req.json(map("failCode", ok ? "0" : "1", "failInfo", ok ? "授权成功" : "二维码已失效"));
        });
        route("/zsdyckserver/qrlogin/status", req -> {
            String token = String.valueOf(req.session.get("qrlogin")), login = QR_LOGIN.getOrDefault(token, "");
            if (!login.isEmpty()) {
                QR_LOGIN.remove(token);
                req.session.put("user", login);
            }
            req.json(map("failCode", "0", "status", login.isEmpty() ? "0" : "2"));
        });
    }

    /** The H5 apps' version: it changes whenever the list does. */
    static String appsVersion() throws IOException {
        StringBuilder all = new StringBuilder();
        for (int i = 1; app("app." + i) != null; i++) all.append(app("app." + i)).append('\n');
        return hex(all.toString().getBytes(StandardCharsets.UTF_8)).substring(0, 8);
    }

    static void apps(Req req) throws IOException {
        List<Map<String, Object>> all = new ArrayList<>();
        for (int i = 1; app("app." + i) != null; i++) {
            String[] a = fields("app." + i), b = fields("biz." + a[2]);
            BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(a[0].hashCode() & 0xFFFFFF));
            g.fillRect(0, 0, 48, 48);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            all.add(map("appId", a[0], "appName", a[1], "appBizType", a[2], "appBiztypeName", b[0], "appBiztypeIndex", b[1],
                    "appFirstBizType", b[2], "appFirstBiztypeName", b[3], "appFirstBiztypeIndex", b[4], "appDescribe", a[4],
                    "appIndex", String.valueOf(i), "appIcon", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()),
                    "appUrl", a[3], "isUse", "1"));
        }
        req.json(map("resultFlag", "1", "resultData", map("allApp", all)));
    }

    /** The user's service messages after flagNo, of the items the user subscribes to. */
    static void notices(Req req) throws IOException {
        if (!req.loggedIn()) return;
        List<String> subs = subscriptions(req.user());
        int last = req.param("flagNo").matches("\\d+") ? Integer.parseInt(req.param("flagNo")) : 0;
        List<Map<String, Object>> messages = new ArrayList<>();
        for (int i = last + 1; app("notice." + i + ".title") != null; last = i++) {
            String p = "notice." + i + ".";
            if (!subs.contains(app(p + "item"))) continue;
            List<Map<String, Object>> detail = new ArrayList<>();
            for (String d : fields(p + "detail")) detail.add(map("key", d.split(":", 2)[0], "value", d.split(":", 2)[1]));
            String[] link = fields(p + "link");
            messages.add(map("messageId", "notice-" + i, "title", app(p + "title"), "receiptTime", app(p + "time"),
                    "content", map("body", app(p + "body")), "detail", detail, "linkname", link[0], "url", link[1],
                    "footer", app(p + "footer")));
        }
        req.json(map("failCode", "0", "retData", map("flagNo", String.valueOf(last), "messages", messages)));
    }

    /** System news newer than mobileTimestamp (yyyyMMddHHmmss); answers the newest one's as customerTimestamp. */
    static void news(Req req) throws IOException {
        String since = req.param("mobileTimestamp"), newest = since;
        List<Map<String, Object>> list = new ArrayList<>();
        for (int i = 1; app("news." + i + ".title") != null; i++) {
            String p = "news." + i + ".", time = app(p + "time"), stamp = time.replaceAll("\\D", "");
            if (stamp.compareTo(since) <= 0) continue;
            if (stamp.compareTo(newest) > 0) newest = stamp;
            list.add(map("newsId", "news-" + i, "newsTitle", app(p + "title"), "newsContent", app(p + "content"),
                    "receiveTime", time, "creatTime", time, "publisher", app(p + "publisher"), "status", "1"));
        }
        req.json(map("resultFlag", "1", "resultData", map("customerTimestamp", newest, "mobileNewsList", list)));
    }

    /** The subscribe page (#/subscribe: every item) and the subscribed records (#/subrecords); a POST toggles an item. */
    static void subscribePage(Req req) throws IOException {
        if (!req.loggedIn()) return;
        List<String> subs = subscriptions(req.user());
        String item = req.param("item");
        if ("POST".equals(req.ex.getRequestMethod()) && app("sub.item." + item) != null) {
            if (!subs.remove(item)) subs.add(item);
            APP.setProperty("sub." + req.user(), String.join(",", subs));
        }
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><style>.subrecords .off{display:none}</style>"
                + "<script>document.documentElement.className=location.hash.slice(2)</script></head><body><form method=\"post\"><ul>\n");
        for (String key : new TreeSet<>(APP.stringPropertyNames())) {
            if (!key.startsWith("sub.item.")) continue;
            String code = key.substring(9);
            boolean on = subs.contains(code);
            page.append("<li class=\"").append(on ? "on" : "off").append("\">").append(app(key)).append(" <button name=\"item\" value=\"")
                    .append(code).append("\">").append(on ? "取消订阅" : "订阅").append("</button></li>\n");
        }
        req.send(200, "text/html", page.append("</ul></form></body></html>").toString());
    }

    static boolean idNumber(String no) {
        if (!no.matches("\\d{17}[\\dX]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (no.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == no.charAt(17);
    }

    /** Puts the user's real name and ID card on file. */
    static void supplement(Req req) throws IOException {
        if (!req.loggedIn()) return;
        String name = req.param("userName").trim(), no = req.param("opPrsnIddocNo").toUpperCase(), from = req.param("effDate"),
                to = req.param("expDate"), u = "user." + req.user() + ".";
        String error = name.isEmpty() ? "姓名不能为空" : !idNumber(no) ? "身份证号码不正确"
                : !from.matches("\\d{8}") || !to.matches("\\d{8}") || !to.equals("00000000") && to.compareTo(from) <= 0 ? "证件有效期不正确" : null;
        for (String key : DATA.stringPropertyNames()) {
            if (error == null && key.endsWith(".iddoc_no") && !key.equals(u + "iddoc_no") && no.equals(DATA.getProperty(key))) {
                error = "该证件号码已被其他账号使用";
            }
        }
        if (error == null) {
            DATA.setProperty(u + "iddoc_no", no);
            DATA.setProperty(u + "iddoc_typecd", req.param("mngIddocTypecd"));
            DATA.setProperty(u + "user_real_name", name);
            DATA.setProperty(u + "user_real_name_auth_level", "1");
            APP.setProperty("idcard." + req.user() + ".validFrom", from);
            APP.setProperty("idcard." + req.user() + ".validTo", to);
        }
        req.json(map("success", error == null, "message", error == null ? "个人信息补充成功" : error));
    }

    /** front: name and ID number; back: validity. Code "0" is a failure. */
    static void ocr(Req req) throws IOException {
        String[] token = OCR_TOKENS.remove(req.param("ACCESS_TOKEN"));
        if (token == null || Long.parseLong(token[1]) < System.currentTimeMillis()) {
            req.json(map("code", "0", "msg", "ACCESS_TOKEN无效"));
            return;
        }
        BufferedImage img = null;
        try {
            img = ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(req.param("image"))));
        } catch (IllegalArgumentException e) {
            // not Base64: no image
        }
        String login = token[0], name = user(login, "user_real_name") != null ? user(login, "user_real_name") : user(login, "op_name");
        Map<String, Object> data = "back".equals(req.param("side"))
                ? map("validFrom", app("idcard." + login + ".validFrom"), "validTo", app("idcard." + login + ".validTo"))
                : map("name", name, "idNumber", user(login, "iddoc_no"));
        if (img == null) {
            req.json(map("code", "0", "msg", "未检测到身份证图片"));
        } else if (data.containsValue(null)) {
            req.json(map("code", "0", "msg", "未识别到身份证信息"));
        } else {
            req.json(map("code", "1", "msg", "识别成功", "data", data));
        }
    }
}
