/*
 * Handles the response to the login page request by pulling six hidden form values (lt, execution,
 * swLoginFlag, lpid, random, serverDate) out of the returned HTML with CASUtil.getPageValues. It
 * keeps them in CASUtil's shared fields and passes the same values to CASUtil's setters. Every
 * outcome dismisses the shared loading dialog. After a parsed page or a redirect, it can go on to
 * CASUtil.requestVerifyCodeImage to fill the supplied ImageView. UserInfoListener later passes
 * these same CASUtil fields to the setters again.
 */
package com.sw.cas

import android.app.Activity
import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import com.welbera.base.util.progress.Utils
import com.pribelio.sw.http_util.http.HttpUtil

class LoginFormParamsListener(
    private val needRequestVerifyCodeImage:Boolean,
    private val imageView:ImageView?,
    private val activity:Activity?) : HttpUtil.HttpResponseListener{

    override fun onSuccess(msg: String) {
        LogUtils.d("Request login page 1st onSuccess() - $msg")
        // Each !! means that if any key is missing from the page, the handler stops with a
        // NullPointerException, so the setters, the dialog dismissal and the image request run
        // only when all six values are found.
        CASUtil.lt = CASUtil.getPageValues(msg, "lt")!!
        LogUtils.d("lt = ${CASUtil.lt}")
        CASUtil.execution = CASUtil.getPageValues(msg, "execution")!!
        CASUtil.swLoginFlag = CASUtil.getPageValues(msg, "swLoginFlag")!!
        CASUtil.lpid = CASUtil.getPageValues(msg, "lpid")!!
        CASUtil.random = CASUtil.getPageValues(msg, "random")!!
        CASUtil.serverDate = CASUtil.getPageValues(msg, "serverDate")!!
        // 存储CAS页面值
        CASUtil.setLT(CASUtil.lt)
        // The setters receive exactly the values just assigned to the CASUtil fields, so both
        // places hold the same six values.
        CASUtil.setExecution(CASUtil.execution)
        CASUtil.setSwLoginFlag(CASUtil.swLoginFlag)
        CASUtil.setLpid(CASUtil.lpid)
        CASUtil.setRandom(CASUtil.random)
        CASUtil.setServerDate(CASUtil.serverDate)


        Utils.getInstance().dismissLoadingDialog()

        // The image is requested only when the flag is true and an ImageView was given; activity
        // may be null and is passed on as it is.
        if(needRequestVerifyCodeImage && imageView != null){
            CASUtil.requestVerifyCodeImage(imageView, activity)
        }

    }

    /**
     * The cookie is ignored; parsing matches the single-argument overload except that lpid is read
     * last.
     */
    override fun onSuccess(msg: String, cookie: String) {
        LogUtils.d("Request login page 1st onSuccess() - $msg")

        CASUtil.lt = CASUtil.getPageValues(msg, "lt")!!
        LogUtils.d("lt2 = ${CASUtil.lt}")
        CASUtil.execution = CASUtil.getPageValues(msg, "execution")!!
        CASUtil.swLoginFlag = CASUtil.getPageValues(msg, "swLoginFlag")!!
        CASUtil.random = CASUtil.getPageValues(msg, "random")!!
        CASUtil.serverDate = CASUtil.getPageValues(msg, "serverDate")!!

        CASUtil.lpid = CASUtil.getPageValues(msg, "lpid")!!

        CASUtil.setLT(CASUtil.lt)
        CASUtil.setExecution(CASUtil.execution)
        CASUtil.setSwLoginFlag(CASUtil.swLoginFlag)
        CASUtil.setRandom(CASUtil.random)
        CASUtil.setServerDate(CASUtil.serverDate)
        CASUtil.setLpid(CASUtil.lpid)

        Utils.getInstance().dismissLoadingDialog()

        if(needRequestVerifyCodeImage && imageView != null){
            CASUtil.requestVerifyCodeImage(imageView, activity)
        }
    }

    /**
     * A redirect parses nothing, so the CASUtil fields keep their earlier values, yet the
     * verify-code image is still requested.
     */
    override fun on302(cookie: String, location: String) {
        LogUtils.d("Request login page 1st on302() - location: $location")
        Utils.getInstance().dismissLoadingDialog()

        if(needRequestVerifyCodeImage && imageView != null){
            CASUtil.requestVerifyCodeImage(imageView, activity)
        }
    }

    /**
     * A failure only closes the loading dialog; no values change and no image is requested.
     */
    override fun onFail(errorCode: Int) {
        LogUtils.d("Request login page 1st onFail() - $errorCode")
        Utils.getInstance().dismissLoadingDialog()

    }

}
