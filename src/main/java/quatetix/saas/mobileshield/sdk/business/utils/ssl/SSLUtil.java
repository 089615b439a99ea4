/*
 * Sends a JSON body by POST and returns the whole response body as bytes. Each call opens its own
 * connection. For HTTPS with the named PEM found, it trusts that single root in place of the
 * platform store, and it disconnects once the response is read.
 */
package quatetix.saas.mobileshield.sdk.business.utils.ssl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * POST over TLS trusting the given root certificate (PEM, looked up on the class path; the platform's trust
 * store when absent).
 */
public class SSLUtil {
    /**
     * Class-path resource name of the root certificate, resolved again on each curl call.
     */
    private final String rootPem;

    private SSLUtil(String rootPem) {
        this.rootPem = rootPem;
    }

    public static SSLUtil getInstance(String rootPem) {
        return new SSLUtil(rootPem);
    }

    public byte[] curl(String url, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream root = SSLUtil.class.getClassLoader().getResourceAsStream(rootPem)) {
            if (root != null && conn instanceof HttpsURLConnection) {
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                // load(null, null) creates the empty store; setCertificateEntry fails on a store
                // that was never loaded.
                ks.load(null, null);
                ks.setCertificateEntry("root", CertificateFactory.getInstance("X.509").generateCertificate(root));
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(ks);
                SSLContext ctx = SSLContext.getInstance("TLS");
                ctx.init(null, tmf.getTrustManagers(), null);
                ((HttpsURLConnection) conn).setSSLSocketFactory(ctx.getSocketFactory());
            }
        } catch (Exception e) {
            // Any failure while building the trust setup, such as an unreadable PEM, reaches the
            // caller as an IOException, the same type as the network errors.
            throw new IOException(e);
        }
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body);
        }
        // An HTTP error status makes getInputStream throw, and the finally still disconnects.
        try (InputStream in = conn.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            return buf.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
