/*
 * Performs the same request and reply checks as the OkHttp path of DownLoadDataThreadOkHttp, but
 * synchronously. startBusiness blocks the calling thread, returns the Gson-mapped object on
 * success, and otherwise throws SyncMobileShieldException carrying a code string. It always uses
 * MyHttpUlrConnectionOkHttp and never chooses the SSLUtil channel. Callers set the URL, body and
 * headers through the chained setters before calling startBusiness.
 */
package quatetix.saas.mobileshield.sdk.postinfo.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;

/**
 * 网络连接工具。
 */
public class SyncDownLoadDataThreadOkHttp {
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
     * 返回的Object的Class类型。
     */
    private final Class mObject;
    /**
     * 网络请求传递的自定义Header
     */

    private Map<String, String> headers = new HashMap<>();


    /**
     * Resource reads and certificate asset opening for the connection happen here, on the
     * constructing thread.
     */
    public SyncDownLoadDataThreadOkHttp(Context context, String requestWay, Class obj) {
        mRequestMethod = requestWay;
        mObject = obj;
        httpConn = new MyHttpUlrConnectionOkHttp(context);
    }

    /**
     * Puts into whatever map is current, so after setHeaders the entry lands in the caller's map.
     */
    public void addHeaders(String key, String value) {
        this.headers.put(key, value);
    }

    public SyncDownLoadDataThreadOkHttp setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public SyncDownLoadDataThreadOkHttp setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    public SyncDownLoadDataThreadOkHttp addParams(String params) {
        this.mParams = params;
        return this;
    }


    /**
     * Blocks for the whole request, so call it off the main thread.
     */
    public Object startBusiness() throws SyncMobileShieldException {
        try {
            String[] jsonString = null;
            // A method string other than "get" or "post" sends nothing and leaves jsonString null,
            // which throws "0X00500000".
            if (GET_WAY.equalsIgnoreCase(mRequestMethod)) {
                if (null != headers && headers.size() > 0) {
                    httpConn.setHeaders(headers);
                }
                jsonString = httpConn.get(mUrl);
            }
            if (POST_WAY.equalsIgnoreCase(mRequestMethod)) {
                if (null != headers && headers.size() > 0) {
                    httpConn.setHeaders(headers);
                }
                jsonString = httpConn.post(mUrl, mParams);
            }

            // A null array or null slots mean a failed call, a non-2xx reply or a missing
            // self-signed certificate stream.
            if (null == jsonString || null == jsonString[0] || null == jsonString[1] || TextUtils.isEmpty(jsonString[0]) || TextUtils.isEmpty(jsonString[1])) {
                throw new SyncMobileShieldException("0X00500000");
            }
            String result = jsonString[0];
            String statusCode = jsonString[1];
            //返回内容转成JavaBean
            Gson gson = new Gson();
            //当请求也在返回异常的代码的时候才会做操作,如果访问成功返回的错误则为应用错误。
            if (HTTP_SUCCESS_CODE.equals(statusCode)) {
                JSONObject entityResult = JSON.parseObject(result);
                // Mapping runs before the errCode check, so a body that Gson cannot map throws and
                // ends as "0X00510000" whatever errCode says.
                Object respone = gson.fromJson(result, mObject);
                if (entityResult.getString("errCode") != null) {
                    //判断返回的errcode
                    String erroCode = entityResult.getString("errCode");
                    // Example: errCode "0X01000000" returns the object; errCode "AB" throws with
                    // code "AB".
                    if (!"0X01000000".equals(erroCode)) {
                        //异常loge
                        throw new SyncMobileShieldException(erroCode);
                    } else {
                        return respone;
                    }
                } else {
                    //errCode 返回没值
                    throw new SyncMobileShieldException("0X00510000");
                }
            } else {
                // http code error
                throw new SyncMobileShieldException("0X00530000");
            }
        } catch (Exception e) {
            // Codes thrown above pass through unchanged. Any other exception, such as a body that
            // is not a JSON object, is wrapped with "0X00510000" and kept as the cause.
            if (e instanceof SyncMobileShieldException) {
                throw e;
            } else {
                throw new SyncMobileShieldException("0X00510000", e);
            }
        }
    }
}
