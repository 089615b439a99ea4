/*
 * Wraps one OkHttpClient that is configured from app resources at construction: one timeout for
 * connect, read and write, an optional host name verifier, and an optional trusted certificate
 * read from assets. get and post add the stored headers, execute the call synchronously on the
 * calling thread, and return a two-slot array holding the body and the status code. Both slots are
 * filled only for 2xx responses and stay null on I/O failure or any other status. The array itself
 * is null when an HTTPS call needs the self-signed certificate but its stream could not be opened;
 * when that certificate is configured, each HTTPS call first rebuilds the client's trust settings
 * from it.
 */
package quatetix.saas.mobileshield.sdk.postinfo.utils;

import android.content.Context;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import quatetix.saas.R;

/**
 * 自定义HttpUtils。
 *
 */
class MyHttpUlrConnectionOkHttp {
    /**
     * Null until setHeaders is called; get and post share it, so headers set once apply to every
     * later call on this instance.
     */
    private Map<String, String> headers = null;
    /**
     * Json类型。
     */
    private final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final OkHttpClient mOkHttpClient;
    /**
     * 是否配置了自签名证书, 获取失败时默认false.
     */
    private boolean configSelfSignedCert;

    /**
     * 自签名证书的输入流.
     */
    private InputStream cert;

    /**
     * 构造方法.
     *
     * @param context 用于读取配置和证书文件的上下文
     */
    MyHttpUlrConnectionOkHttp(Context context) {

        try {
            configSelfSignedCert = context.getResources().getBoolean(R.bool.self_signed_cert);
        } catch (Exception e) {
            //如果找不到值则默认为false
            configSelfSignedCert = false;
        }

        if (configSelfSignedCert) {
            String certFileName = "xxx.cer";
            try {
                try {
                    // If this lookup fails, the default name above stays in use.
                    certFileName = context.getResources().getString(R.string.sdk_trust_cert_filename);
                } catch (Exception e) {

                }
                // A missing asset leaves cert null, which makes later HTTPS calls return null.
                cert = context.getAssets().open(certFileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        mOkHttpClient = new OkHttpClient();
        int TIME_OUT = 20 * 1000;

        try {
            // The resource value is taken as milliseconds; without it the default is 20000 ms,
            // applied separately to connect, read and write.
            TIME_OUT = context.getResources().getInteger(R.integer.TIME_OUT);
        } catch (Exception e) {

        }

        mOkHttpClient.setConnectTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
        mOkHttpClient.setReadTimeout(TIME_OUT, TimeUnit.MILLISECONDS);
        mOkHttpClient.setWriteTimeout(TIME_OUT, TimeUnit.MILLISECONDS);


        boolean do_not_verify_https_cert = false;
        try {
            // A missing resource keeps OkHttp's default host name verification.
            do_not_verify_https_cert = context.getResources().getBoolean(R.bool.do_not_verify_https_cert);
        } catch (Exception e) {
            //如果找不到值则默认为false
            do_not_verify_https_cert = false;
        }
        if (do_not_verify_https_cert) {
            mOkHttpClient.setHostnameVerifier(DO_NOT_VERIFY);
        }
    }

    /**
     * Stores the caller's map itself, so later changes to that map affect the next request.
     */
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * get请求。
     *
     * @param url 请求URL地址
     */
    String[] get(String url) {
        String[] result = new String[2];
        Request.Builder builder = new Request.Builder()
                .url(url)
                .get();
        if (null != headers && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.build();
        // Plain http requests skip the certificate configuration entirely.
        if (request.isHttps() && this.configSelfSignedCert) {
            if (this.cert == null) {
                return null;
            }
            this.setCertificates(this.cert);
        }

        Response response = null;
        try {
            // An IOException such as a timeout or a refused connection leaves response null and
            // both result slots null.
            response = mOkHttpClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (null != response && response.isSuccessful()) {
            try {
                // string() reads the whole body and closes it. If reading fails, slot 0 stays null
                // while slot 1 is still set, and callers treat that as an error.
                result[0] = response.body().string();
            } catch (IOException e) {
            }
            // For example, a 200 reply gives "200"; non-2xx codes are never returned.
            result[1] = String.valueOf(response.code());
        } else if (null != response) {
            try {
                // Closing the unread body releases the connection for reuse.
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * post请求。
     *
     * @param url  请求URL地址
     * @param json 请求内容
     */
    String[] post(String url, String json) {
        String[] result = new String[2];
        RequestBody body = RequestBody.create(JSON, json);
        Request.Builder request=new Request.Builder()
                .url(url)
                .post(body);
                if(null!=headers&&headers.size()>0){
                    for(Map.Entry<String, String> entry:headers.entrySet()){
                        request.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                Request finalRequest=request.build();
        // Applies the same certificate and result handling as get.
        if (finalRequest.isHttps() && this.configSelfSignedCert) {
            if (this.cert == null) {
                return null;
            }
            this.setCertificates(this.cert);
        }

        Response response = null;
        try {
            response = mOkHttpClient.newCall(finalRequest).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (null != response && response.isSuccessful()) {
            try {
                result[0] = response.body().string();
            } catch (IOException e) {
                System.out.println(e.getMessage());
            }
            result[1] = String.valueOf(response.code());
        } else if (null != response) {
            try {
                response.body().close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    /**
     * Builds a fresh in-memory KeyStore holding each stream as a trusted certificate under aliases
     * "0", "1" and so on. It feeds that store to a TrustManagerFactory and installs the resulting
     * TLS socket factory on the shared client. Any failure is printed, and the client keeps its
     * previous socket factory.
     */
    private void setCertificates(InputStream... certificates) {
        try {

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null) initialises an empty store, which must happen before entries can be set.
            keyStore.load(null);

            int index = 0;
            for (InputStream certificate : certificates) {
                String certificateAlias = Integer.toString(index++);
                // generateCertificate parses one X.509 certificate from the stream.
                keyStore.setCertificateEntry(certificateAlias, certificateFactory.generateCertificate(certificate));

                try {
                    if (certificate != null) {
                        certificate.close();
                    }
                } catch (IOException e) {
                    System.out.println(e.getMessage());
                }
            }

            // Create a TrustManager that trusts the CAs in our KeyStore
            SSLContext sslContext = SSLContext.getInstance("TLS");
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tmfAlgorithm);
            trustManagerFactory.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            mOkHttpClient.setSslSocketFactory(sslContext.getSocketFactory());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
