/*
 * Holds one process-wide Api object that turns a host name into the full set of server and page
 * URLs the app uses, and also stores the application Context. The host comes from the JVM system
 * property sw.host if it is set; otherwise isTest chooses between the release and test constants.
 * Each URL is built once, when the singleton is first created, by concatenating onto CAS_HOST.
 * Api.init should run before getAppContext or appContext is read; until then both return null.
 */
package com.privolin.config

import android.app.Application
import android.content.Context

class Api {
    companion object {
        /**
         * Creation is synchronized, so only one Api is built even when several threads touch it
         * first; the JVM getter gets another name so that it does not clash with the getInstance
         * function below.
         */
        @get:JvmName("instanceLazy")
        val instance: Api by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            Api()
        }

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Null until init runs; init stores the Application, so the Context lives as long as the
     * process.
     */
    var context: Context? = null

    /**
     * The getter is renamed on the JVM so that it does not clash with the isTest() function below,
     * which returns the same value.
     */
    val isTest
        @JvmName("isTestProperty") get() = false

    fun isTest() = isTest

    /**
     * These constants must stay above HOST and HEADER, because property initializers run in
     * declaration order. If getHost ran first, it would read uninitialized fields and get null.
     */
    val HOST_RELEASE = "app.singlewindow.cn"
    val HOST_TEST = "apptest.singlewindow.cn"
    val HEADER_RELEASE = "sw.app.andrion"
    val HEADER_TEST = "sw.apptest.andrion"

    /**
     * Read once, at construction. Reassigning HOST later does not change CAS_HOST or any URL built
     * from it.
     */
    var HOST = getHost()
    var HEADER = getHeader()
    var CAS_HOST = "https://$HOST"

    //应用包名
    var PACKAGE = getPackage()

    /**
     * The clientUrl value is CAS_HOST followed by an already percent-encoded path (%2F for "/",
     * %3F for "?", %3D for "="). The CAS_HOST part itself is not encoded.
     */
    var CAS_LOGOUT_URL =
        CAS_HOST + "/zsdyckserver/j_spring_cas_security_logout?clientUrl=" + CAS_HOST + "%2Fzsdyckserver%2Fsw%2FgetMenusJsonByMenuId%3Fmenu_id%3Ddec001"

    var APP_LOGOUT_URL = CAS_HOST + "/zsdyckserver/sw_logout/logout"

    //注册地址
    var REG_URL = CAS_HOST + "/zsdyckweb/hyqapp/#/swuserregisterIndex"

    //忘记用户名地址
    var FORGET_USERNAME_URL = CAS_HOST + "/zsdyckweb/hyqapp/#/resetNameIndex"

    //忘记密码
    var FORGET_PASSWORD_URL = CAS_HOST + "/userserver/rest/mobileTerminal/retrievePwd/index";

    //无需登录跳转
    var NO_WEB_LOGIN_URL = CAS_HOST + "/zsdyckserver/authapp/dist/#/menuMoreupdate";
    var LOGIN_PAGE_URL = CAS_HOST + "/cas/login"
    /**
     * This is a relative path with no host, unlike LOGIN_PAGE_URL above.
     */
    var LOGIN_PAGE_URL_LOGIN = "/cas/login"
    var LOGIN_SERVICE_URL = CAS_HOST + "/cas/login?service=" + CAS_HOST +
            "/deskserver/sw/getMenusJsonByMenuId?menu_id=dec001"
    var SERVICE_URL = CAS_HOST + "/deskserver/sw/getMenusJsonByMenuId?menu_id=dec001"
    var VERIFY_CODE_URL = CAS_HOST + "/cas/plat_cas_verifycode_gen"
    var CAS_LOGIN_URL =
        CAS_HOST + "/cas/login?service=" + CAS_HOST + "/masserver/j_spring_cas_security_check"
    var CAS_PWD_VERIFY = CAS_HOST + "/userserver/rest/userNra/checkAccountPwd"
    var POST_ALL_H5APP = CAS_HOST + "/zsdyckserver/app/getAllMobileApps"
    var INDEX_URL = CAS_HOST + "/zsdyckweb/#/swdesk"
    var SERVICE_INDEX_URL = CAS_HOST + "/zsdyckweb/#/menuAll"
    var ENTERPRISE_INDEX_URL = CAS_HOST + "/zsdyckweb/#/menuEnterprise"
    var PERSONAL_INDEX_URL = CAS_HOST + "/zsdyckweb/#/menuPersonal"
    var FINANCE_INDEX_URL = CAS_HOST + "/zsdyckweb/#/menuFinance"
    var HELP_URL = CAS_HOST + "/zsdyckweb/pchtml/index.html"
    var FAQ_URL = CAS_HOST + "/zsdyckweb/pchtml/problem.html"
    var KFGDBB_URL = CAS_HOST + "/zswebserver/authapp/dist/#/workorder"
    /**
     * This value is fixed and does not depend on HOST.
     */
    val INTELLIGENT_CUSTOMER_SERVICE_URL = "http://webchat.singlewindow.cn/WebChat"
    var UPDATE_PASSWORD_URL =
        CAS_HOST + "/zswebserver/authapp/dist/#/password"
    var ALI_CERTIFY_URL = CAS_HOST + "/appalipayserver/app/certify/init"
    var ALI_CERTIYF_QUERY_URL = CAS_HOST + "/appalipayserver/app/certify/query"
    var REAL_NAME_AUTH_URL = CAS_HOST + "/masserver/swapp/dist/#/user/certMenu"
    var SILENTFACE_CERTIFY_URL = CAS_HOST + "/alltogwappserver/swapi/a2a/withaccess/appresult"
    var SCAN_QR_LOGIN_URL = CAS_HOST + "/zsdyckserver/qrlogin/init"
    var SCAN_QR_POST_URL = CAS_HOST + "/qspserver/sw/qsp/subscript/biz/subQR"
    var THIRD_AUTH_GET_OPENID_URL =
        CAS_HOST + "/userserver/rest/mobile/quickLogin/authSwApp"
    var THIRD_AUTH_LOGIN_BIND_URL =
        CAS_HOST + "/zswebserver/authapp/dist/#/NewBinDing"
    var THIRD_AUTH_LOGIN_RELEVANCE_URL =
        CAS_HOST + "/zswebserver/authapp/dist/#/NewRelevance"
    var FEEDBACK_URL = CAS_HOST + "/masserver/swapp/dist/#/feedback/advice"
    var FEEDBACK_WEB_URL = CAS_HOST + "/zsdyckweb/#/opinion"
    var INIT_SCAN_STATUS_URL =
        CAS_HOST + "/zsdyckserver/qr/applogin/initScanStatus"
    var QUERY_LOGIN_STATUS_URL =
        CAS_HOST + "/zsdyckserver/qr/applogin/queryLoginStatus"
    var INIT_APP_LOGIN_URL =
        CAS_HOST + "/zsdyckserver/qr/applogin/initapplogin"
    var INIT_APP_CANCEL_LOGIN_URL =
        CAS_HOST + "/zsdyckserver/qr/applogin/cancelLogin"
    //获取已订阅的事项
    var MAS_SERVER_SUBRECORDS = CAS_HOST + "/masserver/swapp/dist/#/subrecords"

    //消息中心
    var MAS_SERVER_SUBSCRIBE = CAS_HOST + "/masserver/swapp/dist/#/subscribe"

    var FOURKEY = CAS_HOST + "/userserver/rest/userBaseInfo/fourKey"

    var UPDATE_PASSWORD = CAS_HOST + "/userserver/user/manager/resd";

    //完善信息
    var SUPPLE_PRSN_INFOMATION = CAS_HOST + "/userserver/user/prsn/manage/supplePrsnInfomation"

    var ACCESS_MODULES: String = "$CAS_HOST/zsdyckserver/app/access/modules"
    //身份证识别Token
    val IDCARD_TOKEN_OCR: String = "$CAS_HOST/tokenserver/app/getOcrToken"

    //身份证识别
    val ID_CARD_OCR: String = "$CAS_HOST/swocrserver/ocr/idcard"

    /**
     * This value is fixed and does not depend on HOST.
     */
    val IPC_LINK = "https://beian.miit.gov.cn/#/home"

    val MEET_CONFIG_URL = "$CAS_HOST/zsdyckserver/app/call/getInitInfo"

    val MINI_PROGRAM_URL = "$CAS_HOST/zsdyckserver/app/getAppIdInfo"


    fun getHost(): String {
        // The system property takes priority over isTest, so it can point every URL at another
        // server without changing the code.
        return System.getProperty("sw.host") ?: if (isTest) HOST_TEST else HOST_RELEASE
    }

    fun getHeader(): String {
        return if (isTest) HEADER_TEST else HEADER_RELEASE
    }


    fun getPackage(): String {
        return if (isTest) "com.sw.sma" else "com.sw.sma"
    }

    /**
     * This must be called before the first read of the context, because until then getAppContext
     * returns null.
     */
    fun init(application: Application) {
        context = application
    }
}

/**
 * Reading Api.instance here creates the singleton if it does not exist yet, but the result stays
 * null until init has run.
 */
fun getAppContext(): Context? {
    return Api.instance.context
}

/** The same value as getAppContext(), for the callers that read it as a property. */
val appContext: Context?
    @JvmName("appContextProperty") get() = getAppContext()
