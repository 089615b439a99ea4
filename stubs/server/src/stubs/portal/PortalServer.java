package stubs.portal;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the government services portal the app talks to (CAS login, user and app servers),
 * which can't be had here. An HTTPS server on 127.0.0.1 with the build's self-signed certificate
 * (the keystore javax.net.ssl.trustStore names, else target/stubs-tls.p12). Its port comes from the
 * setting sw.host (127.0.0.1:PORT, the same setting that points Api at it), else a free one.
 * Users and their attributes come from the data file stubs/server/portal.properties (or the file
 * the setting sw.portal.data names); sessions, tickets and registrations live in memory.
 * A client's one session holds its CAS login, which most applications share, and the login of each
 * application that keeps its own (OWN_SESSION: the one of Api.SERVICE_URL), set by that application's
 * ticket check from a CAS ticket, as a CAS client filter does.
 * Endpoints are added with route(pathPrefix, handler): CasRoutes adds the login area's.
 * Start: mvn -o -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubs.portal.PortalServer -Dsw.host=127.0.0.1:8443
 */
public class PortalServer {
    public interface Handler {
        void handle(Req req) throws IOException;
    }

    static final Gson GSON = new Gson();
    static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    static final Map<String, Map<String, Object>> SESSIONS = new ConcurrentHashMap<>();
    static final Properties DATA = new Properties();
    /** The applications that keep their own login session (set by their ticket check); the others share CAS's. */
    static final Set<String> OWN_SESSION = Set.of("deskserver");
    private static HttpsServer server;
    private static String host;

    /** Registers a handler for every path that starts with prefix; the longest prefix wins. */
    public static void route(String prefix, Handler handler) {
        ROUTES.put(prefix, handler);
    }

    /** Starts the server once per class loader; returns "127.0.0.1:PORT" and sets sw.host to it. */
    public static synchronized String start() throws Exception {
        if (host != null) return host;
        String setting = System.getProperty("sw.host", "127.0.0.1:0");
        try (InputStream in = new FileInputStream(System.getProperty("sw.portal.data", "stubs/server/portal.properties"))) {
            DATA.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stubs-tls.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        int port = Integer.parseInt(setting.substring(setting.lastIndexOf(':') + 1));
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return host = setting; // already served by this JVM's other class loader
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", PortalServer::dispatch);
        CasRoutes.register();
        AppRoutes.register();
        MeetingRoutes.register();
        CertRoutes.register();
        server.start();
        host = "127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("sw.host", host);
        return host;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("Portal stand-in on https://" + start());
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String best = null;
        for (String prefix : ROUTES.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        Req req = new Req(ex);
        try {
            // Every application's CAS ticket check (the service its pages send the CAS login) is the same route.
            if (path.endsWith("/j_spring_cas_security_check")) CasRoutes.check(req);
            else if (best == null) req.send(404, "text/plain", "no route " + path);
            else ROUTES.get(best).handle(req);
        } catch (RuntimeException e) {
            e.printStackTrace();
            req.send(500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    /** A value of a session's state (for tests: e.g. the captcha the session was shown). */
    public static Object sessionValue(String sessionId, String key) {
        Map<String, Object> session = SESSIONS.get(sessionId);
        return session == null ? null : session.get(key);
    }

    /** The user's value from the data file: user.LOGIN.KEY. */
    static String user(String login, String key) {
        return DATA.getProperty("user." + login + "." + key);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** One request: its parameters (query, form or JSON body), its session, and the answer. */
    public static class Req {
        public final HttpExchange ex;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, Object> session;
        private final String sessionId;
        private final boolean newSession;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            parse(ex.getRequestURI().getRawQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.contains("json") && body.trim().startsWith("{")) {
                Map<?, ?> json = GSON.fromJson(body, Map.class);
                json.forEach((k, v) -> params.put(String.valueOf(k), v == null ? null : String.valueOf(v)));
            } else {
                parse(body);
            }
            String id = null;
            // The app may send each cookie twice with pseudo "Path" cookies between: take the first known session.
            for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
                for (String part : header.split("[;,]")) {
                    String[] kv = part.trim().split("=", 2);
                    if (id == null && kv.length == 2 && kv[0].equals("JSESSIONID") && SESSIONS.containsKey(kv[1])) id = kv[1];
                }
            }
            newSession = id == null;
            sessionId = newSession ? UUID.randomUUID().toString().replace("-", "") : id;
            session = SESSIONS.computeIfAbsent(sessionId, k -> new ConcurrentHashMap<>());
        }

        private void parse(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        /** The logged-in user of this session, or null. */
        public String user() {
            return (String) session.get("user");
        }

        /** https://HOST: the portal's own address. */
        public String base() {
            return "https://" + host;
        }

        public void send(int code, String type, String body) throws IOException {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            send(code, type + "; charset=utf-8", bytes);
        }

        public void send(int code, String type, byte[] bytes) throws IOException {
            if (newSession) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sessionId + "; Path=/");
            ex.getResponseHeaders().add("Content-Type", type);
            ex.getResponseHeaders().add("Cache-Control", "no-store");
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }

        public void json(Object answer) throws IOException {
            send(200, "application/json", GSON.toJson(answer));
        }

        public void redirect(String location) throws IOException {
            ex.getResponseHeaders().add("Location", location);
            send(302, "text/plain", new byte[0]);
        }

        /** The application of this request: the first part of its path (deskserver, userserver, ...). */
        public String app() {
            return ex.getRequestURI().getPath().split("/", 3)[1];
        }

        /** The user logged in to this request's application, or null. */
        public String appUser() {
            return OWN_SESSION.contains(app()) ? (String) session.get("app." + app()) : user();
        }

        /** Logs this request's application in (its ticket check, from a valid CAS ticket). */
        void appLogIn(String login) {
            session.put(OWN_SESSION.contains(app()) ? "app." + app() : "user", login);
        }

        /**
         * For pages behind the login: false after answering 302 to the CAS login when the page's application has
         * nobody logged in. The service is the application's ticket check, with no query; the page is kept for it
         * to return to.
         */
        public boolean loggedIn() throws IOException {
            if (appUser() != null) return true;
            session.put("page." + app(), base() + ex.getRequestURI());
            redirect(base() + "/cas/login?service=" + enc(base() + "/" + app() + "/j_spring_cas_security_check"));
            return false;
        }
    }
}
