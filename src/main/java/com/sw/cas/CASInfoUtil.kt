/*
 * Holds the signed-in account's profile and login state in one process-wide instance, and mirrors
 * each value into its own key of the "CAS_INFO" store through ObjectSaveToSP. initUtil must run
 * first. It keeps the Application that every saving call uses, and it reloads each stored key
 * through the matching setter with saveData false, so startup restores memory without writing
 * anything back. After that, setX(value, true) updates a field and persists it, while the getters
 * and the renamed JVM accessors read memory only. Most string setters turn null or empty input
 * into "", but setUserType, setUserCompany and setLoginInfo ignore such input and keep the old
 * value.
 */
package com.sw.cas

import android.app.Application
import com.blankj.utilcode.util.LogUtils
import com.sw.sma.Utils.ObjectSaveToSP
import kotlin.LazyThreadSafetyMode

/**
 * Every field starts as "" or false until initUtil or a setter fills it. The companion's instance
 * is the shared object that callers reach.
 */
class CASInfoUtil {
    /**
     * 应用全局上下文对象
     */
    var appContext: Application? = null

    /**
     * 是否为游客
     */
    @get:JvmName("isVisitorValue")
    var isVisitor = false

    /**
     * 是否已经登陆
     */
    @get:JvmName("isLoginValue")
    var isLogin = false

    /**
     * 是否需要图形验证码
     */
    private var mscode = false

    /**
     * 获取登录用户名
     * @return String
     */
    @get:JvmName("loginUserNameValue")
    var loginUserName = ""

    /**
     * 用户名
     */
    private var userInfoName = ""

    /**
     * 身份证号
     */
    private var userInfoCarid = ""

    /**
     * 获取账户类型
     * @return String
     */
    var accountType = ""
        /**
         * Outside code changes this only through setAccountType, which turns null or empty into ""
         * and can persist the value under "accountType". No explicit getAccountType function is
         * declared, so the default getter name is kept.
         */
        private set

    /**
     * 获取卡片信息
     * @return String
     */
    var cards = ""
        /**
         * Written through setCards under the key "cards"; the getter keeps its default name
         * because no getCards function is declared.
         */
        private set

    /**
     * op_name
     */
    private var op_name = ""

    /**
     * 用户类型
     */
    private var userInfoType = ""

    /**
     * 公司名称
     */
    private var userInfoCompany = ""

    /**
     * 获取邮箱
     * @return String
     */
    @get:JvmName("emailValue")
    var email = ""
        /**
         * The getter above is renamed to emailValue because getEmail() is declared further down
         * and would otherwise have the same JVM signature. Writes go through setEmail under the
         * key "Email".
         */
        private set

    /**
     * 获取手机号
     * @return String
     */
    var phone = ""
        /**
         * Written through setPhone under the key "Phone", which is a separate key from the
         * "mobile" key used by setmobile.
         */
        private set

    /**
     * 获取信用代码
     * @return String
     */
    @get:JvmName("UNITED_NOValue")
    var UNITED_NO = ""
        /**
         * The getter is renamed because getUNITED_NO() is also declared. Writes go through
         * setUNITED_NO under the key "UNITED_NO".
         */
        private set

    /**
     * 证件号码
     */
    private var iddoc_no = ""

    /**
     * 证件类型
     */
    private var iddoc_typecd = ""

    /**
     * 获取手机号
     * @return String
     */
    @get:JvmName("mobileValue")
    var mobile = ""
        /**
         * The getter is renamed because getMobile() exists. Only setmobile writes this field,
         * under "mobile", independently of phone.
         */
        private set

    /**
     * 社会信用代码
     */
    private var social_credit_code = ""

    /**
     * op_type
     */
    private var op_type = ""

    /**
     * 机构名称
     */
    private var dep_name = ""

    /**
     * 机构类型
     */
    private var dep_type = ""

    /**
     * 机构代码
     */
    private var dep_in_code = ""

    /**
     * 实名账号姓名
     */
    private var user_real_name = ""

    /**
     * 获取登录类型
     * @return String
     */
    var loginType = ""
        /**
         * Written through setLoginType, whose storage key is "login_type" rather than the property
         * name.
         */
        private set

    /**
     * 获取CAS登录用户名
     * @return String
     */
    @get:JvmName("casLoginUserNameValue")
    var casLoginUserName = ""

    /**
     * 用户标识
     * @return String
     */
    var accountId = ""
        /**
         * Written through setAccountId, which is the only string setter here that persists its
         * normalized value; null is stored as "".
         */
        private set

    /**
     * 实名认证级别
     */
    private var user_real_name_auth_level = ""

    /**
     * 获取登录用户名
     * @return String
     */
    @get:JvmName("loginInfoValue")
    val loginInfo: String
        get() {
            // Has no storage of its own; it reads loginUserName, which setLoginInfo and initUtil
            // fill. Java reaches it as loginInfoValue() or getLoginInfo().
            return loginUserName
        }

    /**
     * Restores every persisted field at startup and must be called before any setter runs with
     * saveData true. Each block reads one key and, if a value came back, passes its toString() to
     * the matching setter with saveData false. For example, a stored UserType of "4" goes to
     * setUserType("4", false), which sets isVisitor to true without saving again.
     */
    fun initUtil(application: Application) {
        // Every later save passes this reference to ObjectSaveToSP; until this line runs,
        // appContext is null.
        appContext = application
        var userNameObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "UserName"
        )
        // A missing key leaves the field at its default, so a fresh install keeps every value as
        // "".
        if (userNameObject != null) {
            setUserName(userNameObject.toString(), false)
        }
        val userTypeObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "UserType"
        )
        // setUserType also recomputes isVisitor from the restored type, so visitor status is never
        // stored under a key of its own.
        if (userTypeObject != null) {
            setUserType(userTypeObject.toString(), false)
        }
        val userCompanyObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "UserCompany"
        )
        if (userCompanyObject != null) {
            setUserCompany(userCompanyObject.toString(), false)
        }
        val casLoginUserNameObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "CasLoginUserName"
        )
        if (casLoginUserNameObject != null) {
            setCasLoginUserName(casLoginUserNameObject.toString(), false)
        }
        val accountIdObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "accountId"
        )
        if (accountIdObject != null) {
            setAccountId(accountIdObject.toString(), false)
        }
        // This read alone passes the Application's baseContext instead of the Application itself.
        val loginObject = ObjectSaveToSP.getObjectFromShare(
             appContext?.baseContext,
            "CAS_INFO",
            "Login"
        )
        LogUtils.d("login = $loginObject")
        // Only a stored value equal to the string "true", as written by setIsLogin, gives true; a
        // null, an absent key or "false" all leave the user logged out.
        if (loginObject == "true") {
            isLogin = true
        } else {
            isLogin = false
        }
        val loginUserNameObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "LoginUserName"
        )
        if (loginUserNameObject != null) {
            // This assigns the field directly instead of calling setLoginInfo, so a stored empty
            // string still replaces the field here, whereas setLoginInfo would ignore it.
            loginUserName = loginUserNameObject.toString()
        }
        val opNameObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "op_name"
        )
        if (opNameObject != null) {
            setOpName(opNameObject.toString(), false)
        }
        val cardIdObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "userInfoCarid"
        )
        if (cardIdObject != null) {
            setCardId(cardIdObject.toString(), false)
        }
        val accountTypeObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "accountType"
        )
        if (accountTypeObject != null) {
            setAccountType(accountTypeObject.toString(), false)
        }
        val cardsObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "cards"
        )
        if (cardsObject != null) {
            setCards(cardsObject.toString(), false)
        }
        val emailObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "Email"
        )
        if (emailObject != null) {
            setEmail(emailObject.toString(), false)
        }
        val phoneObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "Phone"
        )
        if (phoneObject != null) {
            setPhone(phoneObject.toString(), false)
        }
        val UnitedNoObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "UNITED_NO"
        )
        if (UnitedNoObject != null) {
            setUNITED_NO(UnitedNoObject.toString(), false)
        }
        val iddoc_noObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "iddoc_no"
        )
        if (iddoc_noObject != null) {
            setiddoc_no(iddoc_noObject.toString(), false)
        }
        val iddoc_typecdObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "iddoc_typecd"
        )
        if (iddoc_typecdObject != null) {
            setiddoc_typecd(iddoc_typecdObject.toString(), false)
        }
        val mobileObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "mobile"
        )
        if (mobileObject != null) {
            setmobile(mobileObject.toString(), false)
        }
        val social_credit_codeObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "social_credit_code"
        )
        if (social_credit_codeObject != null) {
            setsocial_credit_code(social_credit_codeObject.toString(), false)
        }
        val op_typeObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "op_type"
        )
        if (op_typeObject != null) {
            setop_type(op_typeObject.toString(), false)
        }
        val dep_nameObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "dep_name"
        )
        if (dep_nameObject != null) {
            setdep_name(dep_nameObject.toString(), false)
        }
        val dep_typeObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "dep_type"
        )
        if (dep_typeObject != null) {
            setdep_type(dep_typeObject.toString(), false)
        }
        val dep_in_codeObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "dep_in_code"
        )
        if (dep_in_codeObject != null) {
            setdep_in_code(dep_in_codeObject.toString(), false)
        }
        val user_real_nameObject = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "user_real_name"
        )
        if (user_real_nameObject != null) {
            setuser_real_name(user_real_nameObject.toString(), false)
        }

        // This local shares its name with the field but only holds the raw stored object; the
        // setter on the next lines writes the field.
        val user_real_name_auth_level = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "user_real_name_auth_level"
        )
        if (user_real_name_auth_level != null) {
            setuser_real_name_auth_level(user_real_name_auth_level.toString(), false)
        }

        val login_type = ObjectSaveToSP.getObjectFromShare(
            appContext,
            "CAS_INFO",
            "login_type"
        )
        if (login_type != null) {
            setLoginType(login_type.toString(), false)
        }
        // Uses the boolean read, to match setMsCode, which saves through setBooleanFromShare
        // rather than as text.
        val mscodeObject = ObjectSaveToSP.getBooleanFromShare(
            appContext,
            "CAS_INFO",
            "mscode"
        )
        if (mscodeObject != null) {
            setMsCode(mscodeObject, false)
        }
    }

    /**
     * 设置是否登陆成功并保存
     * @param isLogin Boolean
     * @return Unit
     */
    fun setIsLogin(isLogin: Boolean) {
        // Always persists and has no saveData flag; the value is stored as the text "true" or
        // "false", which initUtil compares against "true".
        this.isLogin = isLogin
        ObjectSaveToSP.setObjectToShare(
            appContext,
            "CAS_INFO",
            "Login",
            this.isLogin.toString()
        )
    }

    /**
     * 设置实名账号姓名
     * @param userInfoName String?
     * @param saveData Boolean
     * @return Unit
     */
    fun setuser_real_name(userInfoName: String?, saveData: Boolean) {
        // Normalizes the field, so getUserRealName never returns null: null or "" becomes "", and
        // any other text is kept as is.
        if (userInfoName.isNullOrEmpty()) {
            this.user_real_name = ""
        } else {
            this.user_real_name = userInfoName
        }
        if (saveData) {
            // Persists the argument as it was passed, not the normalized field. The sibling
            // setters below do the same, each under its own key.
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "user_real_name",
                userInfoName
            )
            LogUtils.d("X5Cookies 存入 UNITED_NO = $userInfoName")
        }

    }

    /**
     * Same normalize-then-optionally-persist pattern as setuser_real_name, using the key
     * "user_real_name_auth_level".
     */
    fun setuser_real_name_auth_level(userInfoName: String?, saveData: Boolean) {
        if (userInfoName.isNullOrEmpty()) {
            this.user_real_name_auth_level = ""
        } else {
            this.user_real_name_auth_level = userInfoName
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "user_real_name_auth_level",
                userInfoName
            )
            LogUtils.d("X5Cookies 存入 UNITED_NO = $userInfoName")
        }
    }

    /**
     * Same pattern, using the key "op_type"; getOpType reads the result.
     */
    fun setop_type(userInfoName: String?, saveData: Boolean) {
        if (userInfoName.isNullOrEmpty()) {
            this.op_type = ""
        } else {
            this.op_type = userInfoName
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "op_type",
                userInfoName
            )
            LogUtils.d("X5Cookies 存入 UNITED_NO = $userInfoName")
        }

    }

    /**
     * Same pattern, using the key "dep_name"; getDepName reads the result.
     */
    fun setdep_name(userInfoName: String?, saveData: Boolean) {
        if (userInfoName.isNullOrEmpty()) {
            this.dep_name = ""
        } else {
            this.dep_name = userInfoName
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "dep_name",
                userInfoName
            )
            LogUtils.d("X5Cookies 存入 UNITED_NO = $userInfoName")
        }

    }

    /**
     * Same pattern, using the key "dep_type".
     */
    fun setdep_type(userInfoName: String?, saveData: Boolean) {
        if (userInfoName.isNullOrEmpty()) {
            this.dep_type = ""
        } else {
            this.dep_type = userInfoName
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "dep_type",
                userInfoName
            )
            LogUtils.d("X5Cookies 存入 UNITED_NO = $userInfoName")
        }

    }

    /**
     * Same pattern, using the key "dep_in_code".
     */
    fun setdep_in_code(userInfoName: String?, saveData: Boolean) {
        if (userInfoName.isNullOrEmpty()) {
            this.dep_in_code = ""
        } else {
            this.dep_in_code = userInfoName
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "dep_in_code",
                userInfoName
            )
            LogUtils.d("X5Cookies 存入 UNITED_NO = $userInfoName")
        }

    }

    /**
     * Same pattern, using the key "social_credit_code"; getsocial_credit_code reads it back.
     */
    fun setsocial_credit_code(userInfoName: String?, saveData: Boolean) {
        if (userInfoName.isNullOrEmpty()) {
            this.social_credit_code = ""
        } else {
            this.social_credit_code = userInfoName
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "social_credit_code",
                userInfoName
            )
            LogUtils.d("X5Cookies 存入 UNITED_NO = $userInfoName")
        }

    }

    /**
     * Writes mobile under the key "mobile" and leaves phone and its "Phone" key untouched.
     */
    fun setmobile(userInfoName: String?, saveData: Boolean) {
        if (userInfoName.isNullOrEmpty()) {
            this.mobile = ""
        } else {
            this.mobile = userInfoName
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "mobile",
                userInfoName
            )
            LogUtils.d("X5Cookies 存入 UNITED_NO = $userInfoName")
        }

    }

    /**
     * Same pattern, using the key "UNITED_NO"; the key spelling must match the one initUtil reads.
     */
    fun setUNITED_NO(userInfoName: String?, saveData: Boolean) {
        if (userInfoName.isNullOrEmpty()) {
            this.UNITED_NO = ""
        } else {
            this.UNITED_NO = userInfoName
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "UNITED_NO",
                userInfoName
            )
            LogUtils.d("X5Cookies 存入 UNITED_NO = $userInfoName")
        }

    }

    /**
     * Same pattern, using the key "iddoc_no".
     */
    fun setiddoc_no(userInfoName: String?, saveData: Boolean) {
        if (userInfoName.isNullOrEmpty()) {
            this.iddoc_no = ""
        } else {
            this.iddoc_no = userInfoName
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "iddoc_no",
                userInfoName
            )
            LogUtils.d("X5Cookies 存入 iddoc_no = $userInfoName")
        }

    }

    /**
     * Same pattern, using the key "iddoc_typecd".
     */
    fun setiddoc_typecd(userInfoName: String?, saveData: Boolean) {
        if (userInfoName.isNullOrEmpty()) {
            this.iddoc_typecd = ""
        } else {
            this.iddoc_typecd = userInfoName
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "iddoc_typecd",
                userInfoName
            )
            LogUtils.d("X5Cookies 存入 iddoc_typecd = $userInfoName")
        }

    }

    /**
     * 设置邮箱信息
     * @param userInfoName String?
     * @param saveData Boolean
     * @return Unit
     */
    fun setEmail(userInfoName: String?, saveData: Boolean) {
        // The key "Email" is capitalized; initUtil reads the same spelling, and changing either
        // one breaks restoring.
        if (userInfoName.isNullOrEmpty()) {
            this.email = ""
        } else {
            this.email = userInfoName
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "Email",
                userInfoName
            )
            LogUtils.d("X5Cookies 存入 Email = $userInfoName")
        }
    }

    /**
     * 设置手机号信息
     * @param userInfoName String?
     * @param saveData Boolean
     * @return Unit
     */
    fun setPhone(userInfoName: String?, saveData: Boolean) {
        if (userInfoName.isNullOrEmpty()) {
            this.phone = ""
        } else {
            this.phone = userInfoName
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "Phone",
                userInfoName
            )
            LogUtils.d("X5Cookies 存入 Phone = $userInfoName")
        }

    }

    /**
     * 设置当前用户信息
     * @param userInfoName String?
     * @param saveData Boolean
     * @return Unit
     */
    fun setUserName(userInfoName: String?, saveData: Boolean) {
        // Writes userInfoName under "UserName", which is separate from loginUserName and
        // casLoginUserName.
        if (userInfoName.isNullOrEmpty()) {
            this.userInfoName = ""
        } else {
            this.userInfoName = userInfoName
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "UserName",
                userInfoName
            )
            LogUtils.d("X5Cookies 存入 UserName = $userInfoName")
        }
    }

    /**
     * 设置身份证号
     */
    fun setCardId(userInfoCarid: String?, saveData: Boolean) {
        // Stores the value under "userInfoCarid", the field's name, and logs nothing.
        if (userInfoCarid.isNullOrEmpty()) {
            this.userInfoCarid = ""
        } else {
            this.userInfoCarid = userInfoCarid
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "userInfoCarid",
                userInfoCarid
            )
        }

    }

    fun setAccountType(accountType: String?, saveData: Boolean) {
        if (accountType.isNullOrEmpty()) {
            this.accountType = ""
        } else {
            this.accountType = accountType
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(
                appContext,
                "CAS_INFO",
                "accountType",
                accountType
            )
        }
    }

    /**
     * Cards are kept as a single string and are not parsed here.
     */
    fun setCards(cards: String?, saveData: Boolean) {
        if (cards.isNullOrEmpty()) {
            this.cards = ""
        } else {
            this.cards = cards
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(appContext, "CAS_INFO", "cards", cards)
        }
    }

    /**
     * Uses the key "op_name", which initUtil restores through this same method.
     */
    fun setOpName(op_name: String?, saveData: Boolean) {
        if (op_name.isNullOrEmpty()) {
            this.op_name = ""
        } else {
            this.op_name = op_name
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(appContext, "CAS_INFO", "op_name", op_name)
        }
    }

    /**
     * 设置用户类型，类型为 "4" 时视为游客
     * @param UserType String?
     * @param saveData Boolean
     * @return Unit
     */
    fun setUserType(UserType: String?, saveData: Boolean) {
        // Null or empty input returns before anything changes, so both userInfoType and isVisitor
        // keep their previous values. For example, after "4" a call with "" still leaves isVisitor
        // true.
        if (UserType.isNullOrEmpty()) {
            return
        }
        userInfoType = UserType
        // An exact text comparison: "4" gives true, while "2" or " 4" gives false.
        isVisitor = "4".equals(userInfoType)
        LogUtils.d("setUserType str = $UserType")
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(appContext, "CAS_INFO", "UserType", UserType)
            LogUtils.d("X5Cookies 存入 UserType = $UserType")
        }
    }

    /**
     * 设置公司名称
     * @param str String?
     * @param saveData Boolean
     * @return Unit
     */
    fun setUserCompany(str: String?, saveData: Boolean) {
        // Ignores null or empty input, so the company name cannot be cleared through this method.
        if (str.isNullOrEmpty()) {
            return
        }
        userInfoCompany = str
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(appContext, "CAS_INFO", "UserCompany", str)
            LogUtils.d("X5Cookies 存入 UserCompany = $str")
        }
    }

    /**
     * 设置登录用户名信息
     * @param str String?
     * @param saveData Boolean
     * @return Unit
     */
    fun setLoginInfo(str: String?, saveData: Boolean) {
        // Ignores null or empty input, so loginUserName cannot be cleared through this method
        // either.
        if (str.isNullOrEmpty()) {
            return
        }
        loginUserName = str
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(appContext, "CAS_INFO", "LoginUserName", str)
        }
    }

    /**
     * 设置登录用户名信息
     * @param str String?
     * @param saveData Boolean
     * @return Unit
     */
    fun setCasLoginUserName(str: String?, saveData: Boolean) {
        // Unlike setLoginInfo, this clears the field to "" on null or empty input.
        if (str.isNullOrEmpty()) {
            casLoginUserName = ""
        } else casLoginUserName = str
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(appContext, "CAS_INFO", "CasLoginUserName", str)
            LogUtils.d("X5Cookies 存入 casLoginUserName = $str")
        }
    }

    /**
     * 设置登录类型
     * @param login_type String?
     * @param saveData Boolean
     * @return Unit
     */
    fun setLoginType(login_type: String?, saveData: Boolean) {
        // Null or empty input becomes "", and any other text is kept exactly as given.
        if (login_type.isNullOrEmpty()) {
            loginType = ""
        } else {
            loginType = login_type
        }
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(appContext, "CAS_INFO", "login_type", login_type)
            LogUtils.d("X5Cookies 存入 login_type = $login_type")
        }
    }

    /**
     * 存入图形验证码信息
     * @param exit Boolean
     * @param saveData Boolean
     * @return Unit
     */
    fun setMsCode(exit: Boolean, saveData: Boolean) {
        // Takes a non-null Boolean, so no normalization is needed before assigning it.
        mscode = exit
        if (saveData) {
            ObjectSaveToSP.setBooleanFromShare(appContext, "CAS_INFO", "mscode", exit)
            LogUtils.d("X5Cookies 存入 mscode = $exit")
        }
    }

    /**
     * 设置用户标识
     * @param accountId String?
     * @param saveData Boolean
     * @return Unit
     */
    fun setAccountId(accountId: String?, saveData: Boolean) {
        // Shadows the parameter so that it can be reassigned. The normalized text is then both
        // stored in the field and persisted, so setAccountId(null, true) writes "" under
        // "accountId".
        var accountId = accountId
        if (accountId.isNullOrEmpty()) {
            accountId = ""
        }
        this.accountId = accountId
        if (saveData) {
            ObjectSaveToSP.setObjectToShare(appContext, "CAS_INFO", "accountId", accountId)
            LogUtils.d("X5Cookies 存入 accountId = $accountId")
        }
    }

    /**
     * These getters read memory only and never reread storage, so they reflect initUtil plus any
     * later setter calls.
     */
    fun getUserName(): String {
        return userInfoName
    }

    fun getUserType(): String {
        return userInfoType
    }

    fun getUserCardId(): String {
        return userInfoCarid
    }

    fun getOpName(): String {
        return op_name
    }

    fun getUserCompany(): String {
        return userInfoCompany
    }

    fun getiddoc_no(): String {
        return iddoc_no
    }

    fun getiddoc_typecd(): String {
        return iddoc_typecd
    }

    fun getsocial_credit_code(): String {
        return social_credit_code
    }

    fun getOpType(): String {
        return op_type
    }

    fun getDepName(): String {
        return dep_name
    }

    fun getDepType(): String {
        return dep_type
    }

    fun getDepInCode(): String {
        return dep_in_code
    }

    fun getUserRealName(): String {
        return user_real_name
    }

    fun getUserRealNameAuthLevel(): String {
        return user_real_name_auth_level
    }

    /**
     * Returns false until initUtil restores a stored value or setMsCode is called.
     */
    fun getMsCode(): Boolean {
        return mscode
    }

    /** The call forms the screens use beside the declared ones. */
    fun isVisitor() = isVisitor
    /**
     * These functions sit beside the properties. Because the property getters above were renamed
     * with JvmName, both call forms can coexist without a JVM signature clash.
     */
    fun isLogin() = isLogin
    fun getLoginUserName() = loginUserName
    fun getEmail() = email
    fun getMobile() = mobile
    fun getUNITED_NO() = UNITED_NO
    fun getCasLoginUserName() = casLoginUserName
    fun getLoginInfo() = loginInfo
    /**
     * Left alone, this property's getter would compile to getUserName() and clash with the
     * function above, so it is named userNameValue. Kotlin code can still write userName or
     * getUserName().
     */
    val userName @JvmName("userNameValue") get() = getUserName()
    val userType @JvmName("userTypeValue") get() = getUserType()
    val opName @JvmName("opNameValue") get() = getOpName()
    val userCompany @JvmName("userCompanyValue") get() = getUserCompany()
    val opType @JvmName("opTypeValue") get() = getOpType()
    val depName @JvmName("depNameValue") get() = getDepName()
    val depType @JvmName("depTypeValue") get() = getDepType()
    val depInCode @JvmName("depInCodeValue") get() = getDepInCode()
    val userRealName @JvmName("userRealNameValue") get() = getUserRealName()
    val userRealNameAuthLevel @JvmName("userRealNameAuthLevelValue") get() = getUserRealNameAuthLevel()
    /**
     * Follows the same renaming as the properties above and returns the same Boolean as
     * getMsCode().
     */
    val msCode @JvmName("msCodeValue") get() = getMsCode()

    /**
     * Holds the single shared CASInfoUtil.
     */
    companion object {
        // The property getter is renamed so that it does not compile to getInstance() and clash
        // with the @JvmStatic function below. SYNCHRONIZED lazy creates the object once under a
        // lock on first access from any thread, and later reads return that same object.
        @get:JvmName("instanceLazy")
        val instance: CASInfoUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { CASInfoUtil() }

        // Also exposes a static CASInfoUtil.getInstance() for Java callers; it returns the same
        // lazily created object.
        @JvmStatic
        fun getInstance() = instance
    }
}
