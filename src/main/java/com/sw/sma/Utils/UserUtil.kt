/*
 * Wraps the app's user-related HTTP requests in static helpers that show a loading dialog, send
 * JSON through HttpUtil and report back through one of two small callback interfaces. Every
 * request method except homeLog shows the dialog before sending. It then calls
 * dismissLoadingDialog in each of the four HttpResponseListener branches, so the dialog closes
 * however the request ends. isSuccess parses the server reply into JsonResult and judges it by
 * resultCode. Only updatePwd and getFourkey use that check to choose a callback; the other request
 * methods pass the raw reply on unchecked.
 */
package com.sw.sma.Utils

import android.content.Context

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.GsonUtils
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.privolin.config.Api
import com.pribelio.sw.http_util.http.HttpUtil

object UserUtil {
    /**
     * Callback with no payload, used by both updatePwd overloads: onSuccess fires only when
     * isSuccess accepts the reply, and onFail covers rejected replies, transport failures and 302
     * redirects.
     */
    interface OnCheckInfoCallBack
    {
        fun onSuccess()
        fun onFail()
    }
    /**
     * Callback that carries the raw response text; getFourkey, callInterface and
     * supplePrsnInfomation use it, and callInterface also delivers error codes and 302 tickets
     * through onSuccess.
     */
    interface OnGetFourkeyCallBack
    {
        fun onSuccess(result:String)
        fun onFail()
    }
    /**
     * Gson maps the reply onto this shape in isSuccess; each field defaults to an empty string, so
     * a reply without resultCode keeps "" and is treated as a failing code.
     */
    class JsonResult
    {
        var resultCode:String=""
        var message:String=""
        var resultData:String=""
    }
    /**
     * 接口是否调用成功
     */
    fun isSuccess(result:String?):Boolean{
        // Same check with error toasts enabled.
        return  isSuccess(result,true)
    }
    /**
     * 接口是否调用成功
     *
     * @param showErrorMsg 是否显示错误信息
     */
    fun isSuccess(result:String?,showErrorMsg:Boolean):Boolean{
        // A null or empty reply fails at once, without parsing and without a toast.
        if (result==null||result.isEmpty()){
            return false
        }
        // If parsing yields null, the method falls through to false with no toast.
        val jsonResult=GsonUtils.fromJson(result, JsonResult::class.java)
        if (jsonResult!=null){
            // Only resultCode "0000" counts as success; any other value, including the empty
            // default, returns false.
            if (jsonResult.resultCode!="0000"){
                // Code "1101" fails silently even when showErrorMsg is true; every other failing
                // code shows message as a long toast.
                if (showErrorMsg){//1101不弹Toast
                    if (jsonResult.resultCode!="1101"){
                        ToastUtils.showLong(jsonResult.message)
                    }
                }
                return false
            }
            return  true
        }
        return  false
    }
    /**
     * 修改密码
     * @param context 上下文
     * @param old 老密码
     * @param new 新密码
     * @param callback 回调
     */
    fun updatePwd( context:Context,old:String, new:String,callback: OnCheckInfoCallBack) {
        // Both passwords go through MD5Encoder.getMD5Str and are sent under the keys osd and ned,
        // together with sm4Flag = 1. Because the dialog opens before the request, each listener
        // branch below must dismiss it.
        Utils.getInstance().showLoadingDialog(context)
        val params = JSONObject()
        params["osd"] = MD5Encoder.getMD5Str(old)
        params["ned"] = MD5Encoder.getMD5Str(new)
        params["sm4Flag"] = 1
        HttpUtil.postJSON(Api.getInstance().UPDATE_PASSWORD, JSONObject.toJSONString(params), object : HttpUtil.HttpResponseListener {
            // Both onSuccess overloads behave the same; the cookie is ignored.
            override fun onSuccess(msg: String?) {
                Utils.getInstance().dismissLoadingDialog()
                if (isSuccess(msg))
                    callback?.onSuccess()
                else
                    callback?.onFail()
            }

            override fun onSuccess(msg: String?, cookie: String?) {
                Utils.getInstance().dismissLoadingDialog()
                if (isSuccess(msg))
                    callback?.onSuccess()
                else
                    callback?.onFail()
            }

            // A transport error and a redirect both end in onFail; the error code, cookie and
            // ticket are dropped.
            override fun onFail(errorCode: Int) {
                Utils.getInstance().dismissLoadingDialog()
                callback?.onFail()
            }

            override fun on302(cookie: String?, ticket: String?) {
                Utils.getInstance().dismissLoadingDialog()
                callback?.onFail()
            }
        })
    }
    /**
     * 修改密码
     * @param context 上下文
     * @param json 数据
     * @param callback 回调
     */
    fun updatePwd( context: Context,json: JSONObject,callback: OnCheckInfoCallBack) {
        // Same flow as the overload above, but the caller supplies the whole request body, so no
        // hashing or sm4Flag is added here.
        Utils.getInstance().showLoadingDialog(context)
        HttpUtil.postJSON(Api.getInstance().UPDATE_PASSWORD, JSONObject.toJSONString(json), object : HttpUtil.HttpResponseListener {
            override fun onSuccess(msg: String?) {
                Utils.getInstance().dismissLoadingDialog()
                if (isSuccess(msg))
                    callback?.onSuccess()
                else
                    callback?.onFail()
            }

            override fun onSuccess(msg: String?, cookie: String?) {
                Utils.getInstance().dismissLoadingDialog()
                if (isSuccess(msg))
                    callback?.onSuccess()
                else
                    callback?.onFail()
            }

            override fun onFail(errorCode: Int) {
                Utils.getInstance().dismissLoadingDialog()
                callback?.onFail()
            }

            override fun on302(cookie: String?, ticket: String?) {
                Utils.getInstance().dismissLoadingDialog()
                callback?.onFail()
            }
        })
    }
    /**
     * Posts an empty JSON object to FOURKEY. When isSuccess accepts the reply, the whole raw reply
     * (not just resultData) goes to onSuccess for the caller to parse. result is non-null at that
     * point, because isSuccess returns false for null.
     */
    fun getFourkey(context: Context,callback: OnGetFourkeyCallBack){
        Utils.getInstance().showLoadingDialog(context)
        HttpUtil.postJSON(
            Api.getInstance().FOURKEY,
            "{}",
            object:HttpUtil.HttpResponseListener{
                override fun onSuccess(result: String?) {
                    Utils.getInstance().dismissLoadingDialog()
                    if (isSuccess(result))
                        callback?.onSuccess(result!!)
                    else
                        callback?.onFail()
                }

                override fun onSuccess(result: String?, ticket: String?) {
                    Utils.getInstance().dismissLoadingDialog()
                    if (isSuccess(result))
                        callback?.onSuccess(result!!)
                    else
                        callback?.onFail()
                }

                override fun onFail(errorCode: Int) {
                    Utils.getInstance().dismissLoadingDialog()
                    callback?.onFail()

                }

                override fun on302(result: String?, ticket: String?) {
                    Utils.getInstance().dismissLoadingDialog()
                    callback?.onFail()
                }
            }
        )
    }
    /**
     * 调用接口
     */
    fun callInterface(context: Context,json: JSONObject,callback: OnGetFourkeyCallBack){
        // json describes the request: type picks "post" or "get", url is the address and param is
        // the POST body, which GET ignores. Replies are never checked with isSuccess, so server
        // error codes arrive as ordinary text.
        Utils.getInstance().showLoadingDialog(context)
        if ("post"==json.getString("type")){
            HttpUtil.postJSON(
                json.getString("url"),
                json.getString("param"),
                object:HttpUtil.HttpResponseListener{
                    override fun onSuccess(result: String?) {
                        Utils.getInstance().dismissLoadingDialog()
                        callback?.onSuccess(result!!)
                    }
                    override fun onSuccess(result: String?, ticket: String?) {
                        Utils.getInstance().dismissLoadingDialog()
                        callback?.onSuccess(result!!)
                    }
                    // A failure is still delivered through onSuccess, as the decimal error code;
                    // for example, 404 arrives as "404". The caller must tell that apart from a
                    // response body.
                    override fun onFail(errorCode: Int) {
                        Utils.getInstance().dismissLoadingDialog()
                        callback?.onSuccess("$errorCode")
                    }
                    // On a redirect only the ticket is passed on; a null ticket arrives as the
                    // text "null" because of the string concatenation.
                    override fun on302(result: String?, ticket: String?) {
                        Utils.getInstance().dismissLoadingDialog()
                        callback?.onSuccess(""+ticket)
                    }
                }
            )
        }
        else if ("get"==json.getString("type")){
            HttpUtil.get(
                json.getString("url"),
                object:HttpUtil.HttpResponseListener{
                    override fun onSuccess(result: String?) {
                        Utils.getInstance().dismissLoadingDialog()
                        callback?.onSuccess(result!!)
                    }
                    override fun onSuccess(result: String?, ticket: String?) {
                        Utils.getInstance().dismissLoadingDialog()
                        callback?.onSuccess(result!!)
                    }
                    override fun onFail(errorCode: Int) {
                        Utils.getInstance().dismissLoadingDialog()
                        callback?.onSuccess("$errorCode")
                    }
                    override fun on302(result: String?, ticket: String?) {
                        Utils.getInstance().dismissLoadingDialog()
                        callback?.onSuccess(""+ticket)
                    }
                }
            )
        }
        else {
            // Any other type value, including a missing key, closes the dialog and reports onFail
            // without sending a request.
            Utils.getInstance().dismissLoadingDialog()
            callback?.onFail()
        }
    }
    /**
     * 输入个人信息
     * @param json 用户信息
     */
    fun supplePrsnInfomation(context: Context,json: JSONObject,callback: OnGetFourkeyCallBack){
        // Posts the caller's json to SUPPLE_PRSN_INFOMATION and returns the raw reply without
        // isSuccess. A server-side error code therefore still reaches onSuccess; only a transport
        // failure or a 302 reaches onFail.
        Utils.getInstance().showLoadingDialog(context)
        HttpUtil.postJSON(
            Api.getInstance().SUPPLE_PRSN_INFOMATION,
            JSONObject.toJSONString(json),
            object:HttpUtil.HttpResponseListener{
                override fun onSuccess(result: String?) {
                    Utils.getInstance().dismissLoadingDialog()
                    callback?.onSuccess(result!!)
                }

                override fun onSuccess(result: String?, ticket: String?) {
                    Utils.getInstance().dismissLoadingDialog()
                    callback?.onSuccess(result!!)
                }

                override fun onFail(errorCode: Int) {
                    Utils.getInstance().dismissLoadingDialog()
                    callback?.onFail()
                }

                override fun on302(result: String?, ticket: String?) {
                    Utils.getInstance().dismissLoadingDialog()
                    callback?.onFail()
                }

            }
        )
    }
    /**
     * 上报访问的模块
     */
    fun homeLog(index:Int){
        // Fire-and-forget: index is appended to ACCESS_MODULES as text, so index 3 adds "3" to the
        // end. The body is an empty JSON object, no dialog is shown and all four outcomes are
        // ignored.
        HttpUtil.postJSON(
            Api.getInstance().ACCESS_MODULES+index,
            "{}",
            object:HttpUtil.HttpResponseListener{
                override fun onSuccess(result: String?) {}
                override fun onSuccess(result: String?, ticket: String?) {}
                override fun onFail(errorCode: Int) {}
                override fun on302(result: String?, ticket: String?) {}

            }
        )
    }
}
