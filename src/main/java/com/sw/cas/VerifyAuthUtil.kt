/*
 * Checks whether the user still has a valid CAS session by following the server's redirects
 * through up to three HTTP GET stages, each started on a new thread. verifyLoginAuth requests the
 * target URL, and a 302 to the login page sends the redirect location to getTicketURL. That
 * stage's 302 passes to getLocationURLByTicketURL, which follows ticket redirects by recursion and
 * ends by posting a delayed "loadURL" event, calling the success callback or opening the login
 * screen through toLogin. The stages share the CASInfoUtil login flag, the cookie store synced by
 * X5OKHttpUtil, the "getUserInfo", "logoutOK" and "loadURL" bus events, and one loading dialog
 * that each stage shows again.
 */
package com.sw.cas

import android.app.Activity
import android.content.Intent

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ThreadUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.progress.Utils
import com.privolin.config.Api
import com.privolin.config.appContext
import com.pribelio.sw.http_util.cookies.CookieUtilsKt
import com.pribelio.sw.http_util.http.HttpUtil
import com.pribelio.sw.http_util.http.X5OKHttpUtil

//验证登录信息
object VerifyAuthUtil {

    //登录的结果
    const val REQ_CAS_LOGIN = 1

    /**
     * Screen classes are looked up by name with Class.forName when the object is first used, so if
     * any class is missing the whole object fails to initialize.
     */
    internal val CasLoginActivity =
        Class.forName("com.sw.sma.view.CasLoginActivity")
    internal val MobileShieldLoginActivity =
        Class.forName("com.sw.sma.view.MobileShieldLoginActivity")
    internal val RealNameAuthActivity =
        Class.forName("com.sw.sma.view.RealNameAuthActivity")
    internal val GestureActivity = Class.forName("com.sw.sma.view.GestureActivity")
    internal val QRLoginTempActivity =
        Class.forName("com.sw.sma.view.QRLoginTempActivity")
    private val SettingActivity =
        Class.forName("com.sw.sma.view.SettingActivity")

    // 跳转登录界面
    fun toLogin(activity: Activity) {
        // Uses the login page and service URLs from the Api singleton as the link and the origin.
        toLogin(
            activity,
            Api.getInstance().CAS_LOGIN_URL, Api.getInstance().SERVICE_URL
        )
    }

    // 跳转登录界面
    fun toLogin(activity: Activity, url: String?, originUrl: String?) {
        // Cookies are cleared before the sync, so the sync runs on the emptied store, and the
        // login flag is reset before "getUserInfo" fires, so listeners read a logged-out state.
        CookieUtilsKt.clearCookie(activity)
        X5OKHttpUtil.syncCookie()
        CASInfoUtil.getInstance().setIsLogin(false)
        LiveEventBus.get<Any>("getUserInfo").post("")

        val intent = Intent(activity, CasLoginActivity)
        intent.putExtra("linkName", url)
        intent.putExtra("originUrl", originUrl)
        // The login result comes back to this activity's onActivityResult under REQ_CAS_LOGIN.
        activity.startActivityForResult(intent, REQ_CAS_LOGIN)
        // The QR login screen is matched by its simple class name and is closed only after the
        // login screen has been started.
        if ("QRLoginAuthActivity" == activity.javaClass.simpleName) {
            activity.finish()
        }
    }


    internal fun loadURL(needLoadURL: String?) {
        // A null or empty URL posts nothing; any other URL reaches "loadURL" listeners after 1000
        // ms.
        if (needLoadURL.isNullOrEmpty()) return
        // 延时加载网页
        LiveEventBus.get("loadURL", String::class.java).postDelay(needLoadURL, 1000)
    }

    //        验证 需要加载的URL
    //  需要加载的URL 如果为null请求service

    //最外层调用 验证是否登录的方法
    //String? 没传递为null
    fun verifyLoginAuth(
        activity: Activity?,
        needLoadURL: String?, needLogin: Boolean = true, success: () -> Unit = {}
    ) {
        LogUtils.d("verifyLoginAuth activity= ${activity?.javaClass} needLoadURL=${needLoadURL} needLogin = ${needLogin}")
        //如果上个页面栈为正在登录页面
        if ((ActivityUtils.getTopActivity().javaClass.simpleName == CasLoginActivity.simpleName) &&
            (needLogin)
        ) {
            // If the login screen is already on top and login is required, the call only dismisses
            // the dialog, so a second login screen is not stacked.
            Utils.getInstance().dismissLoadingDialog()
            return
        }

        if (activity == null) {
            Utils.getInstance().dismissLoadingDialog()
            return
        }
        //显示loading 开始登录
        ThreadUtils.runOnUiThread {
            // Posted to the UI thread because this method is also called again from a network
            // callback (see the else branch below).
            Utils.getInstance().showLoadingDialog(activity)
        }

        if (null == needLoadURL) {
            // A null URL becomes SERVICE_URL with the same needLogin and success, so the check
            // runs again and shows the dialog a second time.
            verifyLoginAuth(activity, Api.getInstance().SERVICE_URL, needLogin, success)
        } else {

            LogUtils.i("验证是否登录的 needLoadURL = " + needLoadURL)

            // The request runs off the calling thread, and the listener decides the next step from
            // the response.
            Thread {
                HttpUtil.get(needLoadURL, object : HttpUtil.HttpResponseListener {
                    override fun onSuccess(msg: String?) {
                        LogUtils.i("verifyAuth1st onSuccess - msg = $msg")
                    }

                    // A plain success response means the current session can already reach
                    // needLoadURL.
                    override fun onSuccess(msg: String?, cookie: String?) {
                        LogUtils.i("verifyAuth1st onSuccess - msg = $msg")
                        // With needLogin, only SERVICE_URL and REAL_NAME_AUTH_URL set the flag to
                        // logged in. Any other URL posts "logoutOK" and checks SERVICE_URL again
                        // with the default needLogin and an empty callback, so the caller's
                        // success is never run on that path.
                        if (needLogin) {
                            if (needLoadURL == Api.getInstance().SERVICE_URL) {
                                Utils.getInstance().dismissLoadingDialog()
                                CASInfoUtil.getInstance().setIsLogin(true)
                                LiveEventBus.get<Any>("getUserInfo").post("")
                            } else if (needLoadURL == Api.getInstance().REAL_NAME_AUTH_URL) {
                                CASInfoUtil.getInstance().setIsLogin(true)
                                LiveEventBus.get<Any>("getUserInfo").post("")
                                ActivityUtils.startActivity(
                                    Intent().apply {
                                        // appContext must be set, or the !! throws here.
                                        setClass(appContext!!, RealNameAuthActivity)
                                    }
                                )
                            } else {
                                LiveEventBus.get<Any>("logoutOK").post("")
                                verifyLoginAuth(activity, Api.getInstance().SERVICE_URL)
                            }
                        } else {
                            // Without needLogin the passed login, gesture or shield screen closes
                            // itself before success runs.
                            if (activity.javaClass.name == GestureActivity.name ||
                                activity.javaClass.name == CasLoginActivity.name //登陆/手势 关闭
                            ) {
                                activity.finish()
                            }
                            if (activity.javaClass.name == MobileShieldLoginActivity.name) { //卡管 关闭
                                activity.finish()
                            }
                            Utils.getInstance().dismissLoadingDialog()
                            success()
                        }
                    }

                    // A failed request only dismisses the dialog, and success is not called.
                    override fun onFail(errorCode: Int) {
                        Utils.getInstance().dismissLoadingDialog()
                        LogUtils.i("verifyLoginAuth onFail - errorCode = $errorCode")
                    }

                    override fun on302(cookie: String?, ticket: String?) {
                        LogUtils.i("verifyAuth1st on302 - ticket = $ticket")
                        // The redirect location is required here. A location that contains
                        // "cas/login" means the server sent the request to the login page.
                        ticket!!.let { t ->
                            if (t.contains("cas/login")) { //判别是否是登录页面
                                // The ticket step runs when login is required or a login-related
                                // screen is on top. For example, with needLogin false and a main
                                // screen on top, the user is only marked logged out.
                                if (needLogin ||
                                    ActivityUtils.getTopActivity().javaClass.simpleName == CasLoginActivity.simpleName ||
                                    ActivityUtils.getTopActivity().javaClass.simpleName == GestureActivity.simpleName ||
                                    ActivityUtils.getTopActivity().javaClass.simpleName == QRLoginTempActivity.simpleName ||
                                    ActivityUtils.getTopActivity().javaClass.simpleName == MobileShieldLoginActivity.simpleName
                                ) {

                                    getTicketURL(activity, t, needLoadURL, success)
                                } else {
                                    CASInfoUtil.getInstance().setIsLogin(false)
                                    LiveEventBus.get<Any>("getUserInfo").post("")
                                    LiveEventBus.get<Any>("logoutOK").post("")
                                }
                            } else {
                                // A redirect anywhere other than the login page counts as an
                                // authorized session.
                                success()
                            }
                        }
                    }

                })
            }.start()
        }

    }


    internal fun getTicketURL(
        activity: Activity?,
        ticketUrl: String?,
        needLoadURL: String?, success: () -> Unit
    ) {
        // 取到ticketURL
        LogUtils.d(
            "getTicketURL ticketUrl $ticketUrl needLoadURL $needLoadURL"
        )

        // Needs an activity and a URL; otherwise the chain stops with the dialog closed.
        if (activity == null || ticketUrl.isNullOrEmpty()) {
            Utils.getInstance().dismissLoadingDialog()
            return
        }

        activity.runOnUiThread { // 显示loading
            Utils.getInstance().showLoadingDialog(activity)
        }

        Thread {
            HttpUtil.get(ticketUrl, object : HttpUtil.HttpResponseListener {
                override fun onSuccess(msg: String?) {
                    LogUtils.i("verifyAuth2st onSuccess - msg = $msg")
                }

                // A success response for the login URL means the server served the login form, so
                // the login screen opens with ticketUrl as linkName. success is called right away,
                // without waiting for the login result.
                override fun onSuccess(msg: String?, cookie: String?) {
                    LogUtils.i("verifyAuth2st onSuccess - msg = $msg")
                    toLogin(activity, ticketUrl, needLoadURL)
                    success()
                }

                override fun onFail(errorCode: Int) {
                    Utils.getInstance().dismissLoadingDialog()
                    LogUtils.i("verifyAuth2st onFail - errorCode = $errorCode")
                }

                override fun on302(cookie: String?, ticket: String?) {
                    LogUtils.i("verifyAuth2st on302 - ticket = $ticket")
                    // A location such as "login?_loginInternetPlus..." that lacks CAS_HOST +
                    // "/cas/" is given that prefix before the next request. Any location
                    // containing the marker is prefixed, even if it has other text before it.
                    val urlHead = Api.getInstance().CAS_HOST + "/cas/"
                    if (ticket != null && ticket.contains("login?_loginInternetPlus") && !ticket.contains(
                            urlHead
                        )
                    ) {
                        // 地址未拼接服务器，添加服务器地址
                        getLocationURLByTicketURL(activity, urlHead + ticket, needLoadURL, success)
                    } else {
                        // Other locations, including null, pass as they are, and a null or empty
                        // location is stopped by the next stage's check.
                        getLocationURLByTicketURL(activity, ticket, needLoadURL, success)
                    }
                }
            })
        }.start()
    }

    /**
     * Does not show the dialog. activity is only passed on when the method calls itself.
     */
    internal fun getLocationURLByTicketURL(
        activity: Activity?,
        ticketUrl: String?,
        needLoadURL: String?, success: () -> Unit
    ) {
        // 取到locationURL
        LogUtils.d(
            "getLocationURLByTicketURL ticketUrl $ticketUrl needLoadURL $needLoadURL"
        )

        if (ticketUrl.isNullOrEmpty()) {
            Utils.getInstance().dismissLoadingDialog()
            return
        }

        Thread {
            HttpUtil.get(ticketUrl, object : HttpUtil.HttpResponseListener {
                override fun onSuccess(msg: String?) {
                    LogUtils.i("verifyAuth3st onSuccess - msg = $msg")
                }

                override fun onSuccess(msg: String?, cookie: String?) {
                    LogUtils.i("verifyAuth3st onSuccess - msg = $msg")
                    // A success response for an internet-login URL opens the login screen from
                    // whatever activity is now on top. Otherwise cookies are synced and the target
                    // is loaded after the delay.
                    if (ticketUrl.contains("loginInternetPlus")) {
                        val topActivity = ActivityUtils.getTopActivity()
                        toLogin(topActivity, ticketUrl, needLoadURL)
                    } else {
                        X5OKHttpUtil.syncCookie()
                        loadURL(needLoadURL)
                    }
                }

                override fun onFail(errorCode: Int) {
                    Utils.getInstance().dismissLoadingDialog()
                    LogUtils.i("verifyAuth3st onFail - errorCode = $errorCode")
                }

                // Every redirect in this stage dismisses the dialog and syncs cookies before it
                // picks the next step.
                override fun on302(cookie: String?, ticket: String?) {
                    Utils.getInstance().dismissLoadingDialog()
                    LogUtils.i("verifyAuth3st on302 - ticket = $ticket")
                    X5OKHttpUtil.syncCookie()
                    // Each redirect to the ticket check URL repeats this stage with the new
                    // location, until the server answers with some other redirect or a response.
                    if (ticket != null && ticket.contains("j_spring_cas_security_check?ticket=")) {
                        // 带ticket的重定向，继续请求
                        getLocationURLByTicketURL(activity, ticket, needLoadURL, success)
                    } else if (needLoadURL == Api.getInstance().SERVICE_URL ||
                        needLoadURL?.contains(Api.getInstance().LOGIN_PAGE_URL_LOGIN)!!
                    ) {
                        // For the service URL or the login page URL, only a redirect into
                        // "/pacserver/" loads the target.
                        if (ticket != null && ticket.contains("/pacserver/")) {
                            loadURL(needLoadURL)
                        } else {
                            // For the login page URL, a redirect that is not to "/pacserver/" ends
                            // the chain without loading anything or calling success.
                            if (needLoadURL == Api.getInstance().SERVICE_URL) {
                                success()
                            }
                        }
                    } else {
                        // 需要加载的URL
                        loadURL(needLoadURL)
                    }
                }
            })
        }.start()
    }
}
