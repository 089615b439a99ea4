/*
 * Runs one HTTP request on its own thread and reports the outcome to a Handler as a Message whose
 * what is 100 (success) or 102 (error). Callers set the URL, body, headers and Handler through the
 * chained setters before start(). run() reads a boolean resource to choose either the SSLUtil
 * channel built from the sm2 root certificate or MyHttpUlrConnectionOkHttp with GET or POST. Both
 * paths read errCode with fastjson and map the body with Gson into the class given at
 * construction. Only errCode "0X01000000" yields success carrying the Gson object; every other
 * outcome yields an error carrying a code string.
 */
package quatetix.saas.mobileshield.sdk.postinfo.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.business.utils.ssl.SSLUtil;

/**
 * 网络连接工具。
 */
public class DownLoadDataThreadOkHttp extends Thread {
    /********************************** 前台传递的状态码 *************************************************/
    /**
     * 网络访问成功。
     */
    public static final int NET_RESULT_CODE_SUCCESS = 100;
    /**
     * 网络访问失败。
     */
    public static final int NET_RESULT_CODE_ERROR = 102;

    /********************************** HTTP请求部分参数 *************************************************/
    /**
     * POST请求方式。
     */
    public static final String POST_WAY = "post";
    /**
     * GET请求方式。
     */
    public static final String GET_WAY = "get";
    /**
     * 访问成功时返回的状态码。
     */
    private static final String HTTP_SUCCESS_CODE = "200";

    /********************************** URL以及请求参数部分 *************************************************/
    /**
     * 访问的地址。
     */
    private String mUrl = "";
    /**
     * 请求的参数。
     */
    private String mParams;
    /**
     * 请求方式。
     */
    private final String mRequestMethod;
    /**
     * 存储任务返回的结果对象Handler。
     */
    private Handler mHandler = null;

    /********************************** 其他参数 *************************************************/
    /**
     * MyHttpUlrConnection 的实现对象。
     */
    private final MyHttpUlrConnectionOkHttp httpConn;
    /**
     * 传递的Object的Class类型，通过Handler传递到调用的地方。
     */
    private final Class mObject;
    /**
     * 网络请求传递的自定义Header
     */

    private Map<String, String> headers = new HashMap<>();


    private Context OkHttpmContext = null;

    //商密SSL通道形式使用的根证书
    private String sm2_root_pem = "sm2_root.pem";

    /**
     * The connection object is built here, so its resource reads, timeout setup and certificate
     * asset opening happen on the constructing thread, not in run(). requestWay is compared
     * case-insensitively with "get" and "post"; any other value sends no request and ends in error
     * "0X00500000".
     */
    public DownLoadDataThreadOkHttp(Context context, String requestWay, Class obj) {
        mRequestMethod = requestWay;
        mObject = obj;
        this.OkHttpmContext = context;
        httpConn = new MyHttpUlrConnectionOkHttp(context);
    }

    public void addHeaders(String key, String value) {
        this.headers.put(key, value);
    }

    /**
     * Replaces the map instead of merging; null or empty sends no custom headers.
     */
    public DownLoadDataThreadOkHttp setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public DownLoadDataThreadOkHttp setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    /**
     * Replaces the body rather than appending. It is the POST body and, on the SSL channel, the
     * bytes sent whatever the request method; a null value there makes getBytes throw, which run()
     * turns into error "0X00500000".
     */
    public DownLoadDataThreadOkHttp addParams(String params) {
        this.mParams = params;
        return this;
    }

    public DownLoadDataThreadOkHttp setHandler(Handler handler) {
        this.mHandler = handler;
        return this;
    }

    /**
     * 消息的传递。
     *
     * @param what        消息编号。
     * @param requeObject 消息内容。
     */
    private void sendMessage(int what, Object requeObject) {
        // With no Handler set, the outcome is dropped silently.
        if (mHandler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = requeObject;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Executes on this thread only when started with start(); calling run() directly blocks the
     * caller for the whole request.
     */
    @Override
    public void run() {

        /**
         * 判断通道形式
         */
        //国密商用SSL通道形式
        if (getIsGuoMiSSL()) {
            SSLUtil sslUtil = SSLUtil.getInstance(sm2_root_pem);
            try {
                // The SSL channel ignores mRequestMethod and headers; getBytes uses the platform
                // default charset.
                byte[] ret = sslUtil.curl(mUrl, mParams.getBytes());

                String ret2 = new String(ret);
                // An empty reply decodes to "", which getsslResult reports as "0X00500000", the
                // same as a channel failure.
                getsslResult(ret2);
            } catch (Exception e) {
                //通道异常及网络关闭时候进入，需回复主界面
                getsslResult("");
                e.printStackTrace();
            }


        } else
            //普通SSL通道形式
            getResult(postJson());

    }

    /**
     * 获取是否使用国密SSL通道.
     */
    public boolean getIsGuoMiSSL() {
        boolean desed = false;
        try {
            // A missing resource or any lookup failure leaves false, which selects the OkHttp
            // path.
            desed = OkHttpmContext.getResources().getBoolean(R.bool.guomi_ssl);
        } catch (Exception e) {

        }
        return desed;
    }

    /**
     * 访问服务器获取返回值。
     *
     * @return 返回的访问结果
     */
    private String[] postJson() {
        String[] result = null;
        // A method string can match at most one of the two checks, so at most one request runs and
        // result stays null otherwise.
        if (GET_WAY.equalsIgnoreCase(mRequestMethod)) {
            if (null != headers && headers.size() > 0) {
                httpConn.setHeaders(headers);
            }
            result = httpConn.get(mUrl);
        }
        if (POST_WAY.equalsIgnoreCase(mRequestMethod)) {
            if (null != headers && headers.size() > 0) {
                httpConn.setHeaders(headers);
            }
            result = httpConn.post(mUrl, mParams);
        }


        return result;
    }

    /**
     * 解析JSON字符串为对应的JavaBean对象。
     *
     * @param jsonString 需要解析的JSON字符串
     */
    private void getResult(String[] jsonString) {
        try {
            // A null array comes from an unmatched method or a missing self-signed certificate
            // stream; null slots come from failed or non-2xx responses, where the connection fills
            // neither slot.
            if (null == jsonString || null == jsonString[0] || null == jsonString[1] || TextUtils.isEmpty(jsonString[0]) || TextUtils.isEmpty(jsonString[1])) {
                sendMessage(NET_RESULT_CODE_ERROR, "0X00500000");
                return;
            }
            String result = jsonString[0];
            String statusCode = jsonString[1];
            //返回内容转成JavaBean
            Gson gson = new Gson();
            //当请求也在返回异常的代码的时候才会做操作,如果访问成功返回的错误则为应用错误。
            if (HTTP_SUCCESS_CODE.equals(statusCode)) {
                JSONObject entityResult = JSON.parseObject(result);
                // Gson mapping runs before errCode is checked, so a body that Gson cannot map to
                // mObject throws and reports "0X00510000" even when errCode is present.
                Object respone = gson.fromJson(result, mObject);
                if (entityResult.getString("errCode") != null) {
                    //判断返回的errcode
                    String erroCode = entityResult.getString("errCode");
                    // Example: errCode "0X01000000" sends what 100 with the Gson object; errCode
                    // "AB" sends what 102 with obj "AB".
                    if (!"0X01000000".equals(erroCode)) {
                        //异常loge
                        sendMessage(NET_RESULT_CODE_ERROR, erroCode);
                    } else {
                        sendMessage(NET_RESULT_CODE_SUCCESS, respone);
                    }
                } else {
                    //errCode 返回没值
                    sendMessage(NET_RESULT_CODE_ERROR, "0X00510000");
                }
            } else {
                // http code error
                sendMessage(NET_RESULT_CODE_ERROR, "0X00530000");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any parse or mapping exception, including a body that is not a JSON object, is
            // reported as "0X00510000".
            sendMessage(NET_RESULT_CODE_ERROR, "0X00510000");
            return;
        }

    }

    /**
     * 解析JSON字符串为对应的JavaBean对象。
     *
     * @param result 需要解析的JSON字符串
     */
    private void getsslResult(String result) {
        // Applies the same errCode handling as getResult but without an HTTP status check, since
        // the SSL channel returns only the body; a null or empty string reports "0X00500000".
        try {
            if (TextUtils.isEmpty(result)) {
                sendMessage(NET_RESULT_CODE_ERROR, "0X00500000");
                return;
            }
            //返回内容转成JavaBean
            Gson gson = new Gson();
            //当请求也在返回异常的代码的时候才会做操作,如果访问成功返回的错误则为应用错误。
            JSONObject entityResult = JSON.parseObject(result);
            Object respone = gson.fromJson(result, mObject);
            if (entityResult.getString("errCode") != null) {
                //判断返回的errcode
                String erroCode = entityResult.getString("errCode");
                if (!"0X01000000".equals(erroCode)) {
                    //异常loge
                    sendMessage(NET_RESULT_CODE_ERROR, erroCode);
                } else {
                    sendMessage(NET_RESULT_CODE_SUCCESS, respone);
                }
            } else {
                //errCode 返回没值
                sendMessage(NET_RESULT_CODE_ERROR, "0X00510000");
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(NET_RESULT_CODE_ERROR, "0X00510000");
            return;
        }

    }
}
