/*
 * Shows the account and security screen and sends each tap to login verification, password change,
 * third-party binding, login settings, user info, logout or the mobile-shield certificate flow.
 * Most results arrive asynchronously: a click starts a request through CASUtil or PostModelUtils,
 * and app-wide LiveEventBus messages are handled by the observers registered in initLiveData. The
 * mobile-shield path runs setMobileShield, then queryUserByUdid, which either reads the
 * certificate directly or falls back to CASUtil.querymycert, whose status code the
 * querymycertSuccess observer routes. A certificate read result then picks the expired dialog, the
 * near-expiry dialog or the info screen. failCode and loginName are stored along the way and
 * forwarded to later screens, and the shared loading dialog is shown before requests and dismissed
 * by the handlers.
 */
package com.sw.sma.view

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.welbera.base.util.PreferencesUtils
import com.welbera.base.util.SpUtils
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.sw.cas.CASInfoUtil
import com.sw.cas.CASUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.ClickUtil
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.MobileShieldError
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.Utils.PermissionUtils
import com.sw.sma.Utils.PostModel.PostModelUtils
import com.sw.sma.entity.QuerymycertBean
import com.sw.sma.viewModel.LogoutViewModel
import com.privolin.config.Api
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean
import java.text.SimpleDateFormat
import java.util.Date

class UserAndSafeActivity : BaseActivity<LogoutViewModel>() {
    /**
     * Last status code parsed from a querymycertSuccess message. It stays 0 until one arrives and
     * is forwarded to the info and apply-state screens.
     */
    var failCode = 0
    /**
     * Assigned only in the certBaseDataBeanSuccess observer; because it is lateinit, reading it
     * before that message throws.
     */
    private lateinit var certBaseDataBean: CertBaseDataBean
    /**
     * Parsed from the querymycertSuccess JSON; only its failCode is read on this screen.
     */
    lateinit var querymycertBean : QuerymycertBean
    /**
     * Identity that matched the device certificate's userId in queryUserByUdid, either the login
     * info or the user name. It is empty until a match and is passed to the info screen.
     */
    var loginName: String = ""

    override fun initLayout(): Int? {
        return R.layout.activity_user_safe
    }

    override fun initViewModel(): Class<LogoutViewModel> {
        return LogoutViewModel::class.java
    }

    /**
     * Registers observers bound to this activity's lifecycle for the certificate read, certificate
     * query and logout results. The messages are app-wide, so most handlers first check that this
     * screen is on top.
     */
    override fun initLiveData() {

        LiveEventBus.get("certBaseDataBeanSuccess", CertBaseDataBean::class.java)
            .observe(this, object : Observer<CertBaseDataBean> {
                override fun onChanged(it: CertBaseDataBean) {

                    // When another screen is on top, this returns before any dismissLoadingDialog
                    // call in this handler, so the loading dialog is left as it is.
                    if (com.welbera.base.util.ActivityUtils.getTopActivity() !is UserAndSafeActivity) {
                        return
                    }
                    certBaseDataBean = it
                    // The to field is compared with the current time as the certificate's end
                    // time. An empty value is treated as a service error and ends the flow with a
                    // single-button dialog.
                    val to = certBaseDataBean.cert.to
                    if (TextUtils.isEmpty(to)) {
                        Utils.getInstance().dismissLoadingDialog()
                        DialogUtils.createSingleButtonDialog(
                            this@UserAndSafeActivity,
                            "服务异常，请稍后重试",
                            null
                        ).show()
                        return
                    }

                    // to must be in the yyyy-MM-dd HH:mm:ss form to parse; the comparison below
                    // uses the device's current time.
                    @SuppressLint("SimpleDateFormat") val sdf =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    val endtime = sdf.parse(to)
                    val now = Date()
                    // Three outcomes by remaining time: none left offers the apply screen, up to
                    // 90 days left offers the extension screen, and more than that opens the info
                    // screen directly.
                    if (endtime.time <= now.time) {
                        // The first listener only cancels the dialog; the second opens the apply
                        // screen without extras.
                        DialogUtils.createCancelableMsgDialog(this@UserAndSafeActivity,
                            "您的证书已过期，请重新申请 ",
                            DialogInterface.OnClickListener { dialog, which -> dialog?.cancel() },
                            DialogInterface.OnClickListener { dialog, which ->
                                val intent = Intent(
                                    this@UserAndSafeActivity,
                                    MobileShieldApplyActivity::class.java
                                )
                                startActivity(intent)
                            }).show()
                    } else if ((endtime.time - now.time) <= 90L * 24 * 60 * 60 * 1000) {
                        DialogUtils.createCancelableMsgDialog(this@UserAndSafeActivity,
                            "您的证书即将到期，请办理延期 ",
                            DialogInterface.OnClickListener { dialog, which -> dialog?.cancel() },
                            DialogInterface.OnClickListener { dialog, which ->
                                val intent = Intent(
                                    this@UserAndSafeActivity,
                                    MobileShieldYqActivity::class.java
                                )
                                // The extension screen receives the raw from and to strings, not
                                // parsed dates.
                                intent.putExtra("from", certBaseDataBean.cert.from)
                                intent.putExtra("to", to)
                                startActivity(intent)

                            }).show()
                    } else {
                        // The bean is serialised with fastjson so it can travel as a string extra.
                        // failCode and loginName come from earlier steps and may still hold their
                        // defaults of 0 and empty.
                        val intent = Intent(this@UserAndSafeActivity, MobileShieldInfoActivity::class.java)
                        intent.putExtra("failCode", failCode)
                        intent.putExtra("loginName", loginName)
                        intent.putExtra("certBaseDataBean", JSONObject.toJSONString(certBaseDataBean))
                        startActivity(intent)
                    }
                    // This runs after all three branches, so the dialog or screen is started
                    // before the loading dialog closes.
                    Utils.getInstance().dismissLoadingDialog()
                }

            })
        // Error code from the certificate read. The loading dialog is dismissed before the
        // top-activity check, so it closes even when another screen is in front.
        LiveEventBus.get("certBaseDataBeanError", String::class.java)
            .observe(this, object : Observer<String> {
                override fun onChanged(it: String) {
                    Utils.getInstance().dismissLoadingDialog()

                    if (ActivityUtils.getTopActivity() !is UserAndSafeActivity) {
                        return
                    }
                    // The raw value is turned into a string and mapped by MobileShieldError to the
                    // text shown in the dialog.
                    val error: String = MobileShieldError.getErrorMessage(
                        java.lang.String.valueOf(it)
                    )
                    val dialog = DialogUtils.createSingleButtonDialog(
                        this@UserAndSafeActivity, error,
                        null
                    )
                    dialog.show()

                }

            })

        // Completes the logout started by the logout button. Unlike the certificate observers, it
        // has no top-activity check: it clears cookies, marks the session logged out, posts an
        // empty getUserInfo event and closes this screen.
        LiveEventBus.get("logoutOK", String::class.java).observe(
            this,
            object : Observer<String> {
                override fun onChanged(it: String) {
                    X5Cookies.getInstance().clearAll()
                    CASInfoUtil.getInstance().setIsLogin(false)
                    LiveEventBus.get<Any>("getUserInfo").post("")
                    Utils.getInstance().dismissLoadingDialog()
                    this@UserAndSafeActivity.finish()
                }

            })


        // Integer failure code for the certificate query. It is handled like
        // certBaseDataBeanError: the dialog is dismissed first, then the message is shown only if
        // this screen is on top.
        LiveEventBus.get("querymycertonFail", Int::class.java)
            .observe(this, object : Observer<Int> {
                override fun onChanged(it: Int) {
                    Utils.getInstance().dismissLoadingDialog()

                    if (ActivityUtils.getTopActivity() !is UserAndSafeActivity) {
                        return
                    }
                    val error: String = MobileShieldError.getErrorMessage(
                        java.lang.String.valueOf(it)
                    )
                    val dialog = DialogUtils.createSingleButtonDialog(
                        this@UserAndSafeActivity, error,
                        null
                    )
                    dialog.show()
                }

            })

        LiveEventBus.get("querymycertSuccess", String::class.java).observe(
            this,
            object : Observer<String> {
                override fun onChanged(json: String) {
                    // failCode is updated before the top-activity check, so a result that arrives
                    // while another screen is on top still changes the value forwarded later.
                    querymycertBean = Gson().fromJson(json, QuerymycertBean::class.java)
                    failCode = querymycertBean.failCode.toInt()
                    Utils.getInstance().dismissLoadingDialog()
                    if (ActivityUtils.getTopActivity() !is UserAndSafeActivity) {
                        return;
                    }
                    // Routing by failCode: 101 may lead to the apply flow, 201 to 203 open the
                    // apply-state screen, 204, 205 and 0 start a certificate read, and any other
                    // value shows an error dialog.
                    if (failCode == 101) { // 无证书
                        val accountType = CASInfoUtil.getInstance().accountType
                        val isMSCOde = CASInfoUtil.getInstance().msCode
                        // isGSLY needs the trimmed accountType to be 900 and opType to be 06 or
                        // 08; isZGHZ needs the trimmed accountType to be 3. Unlike
                        // setMobileShield, loginType is not checked here. Example: accountType "
                        // 900 " trims to 900, and with opType 08 and msCode false the apply flow
                        // starts.
                        val isGSLY = !TextUtils.isEmpty(accountType) && accountType!!.trim()
                            .equals("900") && (CASInfoUtil.getInstance().opType
                                .equals("06") || CASInfoUtil.getInstance().opType
                                .equals("08"))
                        val isZGHZ = !TextUtils.isEmpty(accountType) && accountType!!.trim()
                            .equals("3")
                        // A true msCode blocks the apply flow even for an eligible account, and
                        // the user sees the not-allowed dialog instead.
                        if (!isMSCOde && (isGSLY || isZGHZ)) {
                            gotoMobileShieldApply()
                        } else {
                            // LiveData observers already run on the main thread, so runOnUiThread
                            // executes this block immediately.
                            this@UserAndSafeActivity.runOnUiThread {
                                val dialog = DialogUtils.createSingleButtonDialog(
                                    this@UserAndSafeActivity, "该账号目前不允许申请手机盾！",
                                    null
                                )
                                dialog.show()
                            }
                        }
                    } else if (failCode == 201 || failCode == 202 || failCode == 203) { // 申请中
                        val intent = Intent(
                            this@UserAndSafeActivity,
                            MobileShieldApplyStateActivity::class.java
                        )
                        // The exact code from 201 to 203 is forwarded as an extra.
                        intent.putExtra("failCode", failCode)
                        startActivity(intent)
                    } else if (failCode == 204 || failCode == 205 || failCode == 0) { // 有证书
                        Utils.getInstance().showLoadingDialog(this@UserAndSafeActivity)
                        // The certificate is only read after the phone-state permission is
                        // granted. If it is denied, the loading dialog shown above is dismissed
                        // here.
                        PermissionUtils.getInstance().getReadPhoneStatePermission(object :
                            PermissionUtils.PermissionInterface {
                            override fun success() { //设置了读取imsi的权限
                                // The certInfo getter is called only for its side effect; its
                                // return value is discarded.
                                PostModelUtils.getInstance(this@UserAndSafeActivity)
                                    .certInfo
                            }

                            override fun fail() { //没权限
                                Utils.getInstance().dismissLoadingDialog()
                                ToastUtils.showShort("需要文件读写权限")
                            }
                        })

                    } else {
                        // Reached for any code outside 101, 201 to 205 and 0.
                        val dialog = DialogUtils.createSingleButtonDialog(
                            this@UserAndSafeActivity,
                            "rest2接口返回状态有误 非无证书 也非申请中 也非有证书！",
                            null
                        )
                        dialog.show()
                    }
                }

            })
    }

    /**
     * Wires the click handlers. Several of them require a login: when the user is logged out they
     * start login verification, and ClickUtil.isFastClick filters out repeated taps.
     */
    override fun initView() {
        val mBtnLogOut = findViewById<TextView>(R.id.mBtnLogOut)
        // Scales the logout button's height to the stored font scale.
        changeViewHeightSize(mBtnLogOut)

        findViewById<LinearLayout>(R.id.mLayoutUpdatePwd).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // When the user is not logged in, verification starts, unless the tap is a fast
                // repeat, and the handler returns, so the password page opens only with a session.
                if (!CASInfoUtil.getInstance().isLogin) {
                    if (!ClickUtil.isFastClick()) {
                        VerifyAuthUtil.verifyLoginAuth(this@UserAndSafeActivity, null)
                    }
                    return
                }
                val intent = Intent(this@UserAndSafeActivity, MyWebActivity::class.java)
                intent.putExtra("url", Api.getInstance().UPDATE_PASSWORD_URL)
                intent.putExtra("title", "修改登录密码")
                this@UserAndSafeActivity.startActivity(intent)
            }

        })

        findViewById<LinearLayout>(R.id.mLayoutThirdAuthBind).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (CASInfoUtil.getInstance().isLogin) {
                    // When the user is logged out, verifyLoginAuth receives the binding URL
                    // instead of the null the other handlers pass.
                    ActivityUtils.startActivity(ThirdAuthWebActivity::class.java)
                } else {
                    VerifyAuthUtil.verifyLoginAuth(
                        this@UserAndSafeActivity,
                        Api.getInstance().THIRD_AUTH_LOGIN_BIND_URL
                    )
                }
            }

        })

        findViewById<LinearLayout>(R.id.mLayoutMobileShield).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                if (!ClickUtil.isFastClick()) {
                    // In a click callback v is the tapped layout; setMobileShield uses its context
                    // for its dialogs.
                    this@UserAndSafeActivity.setMobileShield(v!!)
                }
            }

        })

        findViewById<TextView>(R.id.mBtnLogOut).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The token and both search histories are cleared before the server logout, so
                // they are removed even if no logoutOK message follows.
                PreferencesUtils.putString(this@UserAndSafeActivity, "token", "")
                ObjectSaveToSP.setObjectToShare(this@UserAndSafeActivity, "app", "searchAppHistory", null)
                ObjectSaveToSP.setObjectToShare(this@UserAndSafeActivity, "app", "searchMsgHistory", null)

                // This loading dialog stays open until the logoutOK observer dismisses it.
                Utils.getInstance().showLoadingDialog(this@UserAndSafeActivity)
                CASUtil.logOut()
            }

        })


        findViewById<LinearLayout>(R.id.mLayoutLoginSetting).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // A logged-in visitor is asked to link an account instead of opening security
                // settings. A logged-out user is sent to login through the toLogin event, and this
                // screen closes.
                if (CASInfoUtil.getInstance().isLogin) {
                    if (CASInfoUtil.getInstance().isVisitor) {
                        val dialog = AlertDialog.Builder(this@UserAndSafeActivity)
                            .setTitle("提示")
                            .setMessage("请关联单一窗口账号")
                            .setPositiveButton(
                                "去关联",
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
                                        ActivityUtils.startActivity(ThirdAuthWebActivity::class.java)
                                    }

                                })
                            .setNegativeButton(
                                "取消",
                                object : DialogInterface.OnClickListener {
                                    // Empty listener: the negative button only closes the dialog,
                                    // which AlertDialog does on any button press.
                                    override fun onClick(dialog: DialogInterface?, which: Int) {

                                    }

                                }
                            )
                            .create()
                        dialog.show()
                    } else {
                        this@UserAndSafeActivity.startActivity(SafeSetActivity::class.java)
                    }
                } else {
                    LiveEventBus.get<Any>("toLogin").post("")
                    this@UserAndSafeActivity.finish()
                }
            }

        })

        // 注销
        findViewById<LinearLayout>(R.id.mLayoutCancell).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog only tells the user where to cancel the account. Its button listener
                // is empty, so this screen takes no further action.
                val dialog = DialogUtils.createSingleButtonDialog(
                    this@UserAndSafeActivity,
                    "注销账户，请移步至单一窗口账号信息管理(https://app.portal.example/userserver/user/index)进行操作",
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                        }

                    })
                dialog.show()


            }
        })

        findViewById<LinearLayout>(R.id.mLayoutUserInfo).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Same gate as the password entry: verification starts when the user is logged
                // out, unless the tap is a fast repeat, and the user info page opens only with a
                // session.
                if (!CASInfoUtil.getInstance().isLogin) {
                    if (!ClickUtil.isFastClick()) {
                        VerifyAuthUtil.verifyLoginAuth(this@UserAndSafeActivity, null)
                    }

                    return

                }

                val intent = Intent(this@UserAndSafeActivity, UserInfoActivity::class.java)
                this@UserAndSafeActivity.startActivity(intent)
            }
        })

    }

    /**
     * The height factor is capped: a stored fontScale above 1.0 becomes 1.2, and a value at or
     * below 1.0 is used as is. Example: a 48 px view with scale 1.5 becomes (48 × 1.2).toInt() =
     * 57, and with 0.9 it becomes 43. The layout params object is changed in place.
     */
    private fun changeViewHeightSize(view: View) {
        // The cast needs the stored value to be a Float; the default is 1.0f.
        var size: Float = SpUtils.getParam(
            this,
            "fontScale",
            1.0f
        ) as Float
        var fontScale = size
        // 字体放大时，高度最多放大1.2倍
        if (fontScale > 1.0f) {
            fontScale = 1.2f
        }

        //获取控件的高度
        val viewHeight: Int = view.getLayoutParams().height
        //按缩放比例计算新的高度
        val scale: Int = (viewHeight * (fontScale)).toInt()
        val layoutParams = view.getLayoutParams()
        layoutParams.height = scale
    }

    /**
     * Gates run in order: login, then IC card binding (skipped when isGSLY holds), then an account
     * type of 3 or 900, then the phone-state permission. Only after all of them does the device
     * user query start.
     */
    private fun setMobileShield(it: View) {
        if (!CASInfoUtil.getInstance().isLogin) {
            if (!ClickUtil.isFastClick()) {
                VerifyAuthUtil.verifyLoginAuth(this, null)
            }

            return
        }
        // 手机盾申请
        // 判断操作员身份 或 海关帐号要绑定IC卡
        val accountType = CASInfoUtil.getInstance().accountType
        // Here isGSLY also needs loginType 1, which is stricter than the check in the
        // querymycertSuccess observer.
        val isGSLY = !TextUtils.isEmpty(accountType) && accountType!!.trim().equals("900") && (
            CASInfoUtil
                .getInstance().opType
                .equals("06")
                || CASInfoUtil.getInstance().opType
            .equals("08")) && CASInfoUtil.getInstance().loginType
            .equals("1")
        // True when no card value is stored for the account.
        val isCards = TextUtils.isEmpty(CASInfoUtil.getInstance().cards)

        if (isCards) {
            // An account without a card can continue only if isGSLY holds.
            if (!isGSLY) {
                // 该账号尚未绑定IC卡，请绑定IC卡后申请手机盾证书！
                val dialog = DialogUtils.createSingleButtonDialog(
                    it.getContext(),
                    "该账号尚未绑定IC卡，请绑定IC卡后申请手机盾证书！",
                    null
                )
                dialog.show()
                return
            }
        }

        // After trimming, only 3 and 900 pass. An empty value or any other type shows the
        // operator-only dialog and stops. Example: 900 passes, and 5 stops here.
        if (TextUtils.isEmpty(accountType) || !accountType!!.trim().equals(
                "3"
            )
        ) {
            if (TextUtils.isEmpty(accountType)) {
                val dialog = DialogUtils.createSingleButtonDialog(
                    it.getContext(),
                    "当前仅支持操作员账户申请！",
                    null
                )
                dialog.show()
                return
            } else if (!accountType.trim().equals("900")) {
                val dialog = DialogUtils.createSingleButtonDialog(
                    it.getContext(),
                    "当前仅支持操作员账户申请！",
                    null
                )
                dialog.show()
                return
            }
        }

        PermissionUtils.getInstance().getReadPhoneStatePermission(object :
            PermissionUtils.PermissionInterface {
            override fun success() { //设置了读取imsi的权限
                // The loading dialog appears only after the permission is granted; if it is
                // refused, only a toast is shown.
                Utils.getInstance().showLoadingDialog(this@UserAndSafeActivity)
                queryUserByUdid()
            }

            override fun fail() { //没权限
                ToastUtils.showShort("需要文件读写权限")
            }
        })

    }

    /**
     * Looks up which user holds the certificate on this device. The returned userId is compared
     * with the login info first and then with the user name. A match records loginName and reads
     * the certificate with certInfo or certInfo2 respectively. Any other id shows a dialog saying
     * that user's certificate must be cancelled first.
     */
    private fun queryUserByUdid() {
        PostModelUtils.getInstance(this)
            .queryUserByUdid(object : BaseListener {
                override fun onSuccess(result: String) {
                    val jsonObject = JSONObject.parseObject(result)
                    val userId = jsonObject.getString("userId")
                    // equals on the parsed userId is the Kotlin null-safe equals, so a missing
                    // userId matches neither identity and falls through to the dialog.
                    if (userId.equals(CASInfoUtil.getInstance().loginInfo)) {
                        loginName = CASInfoUtil.getInstance().loginInfo
                        Utils.getInstance()
                            .showLoadingDialog(this@UserAndSafeActivity)
                        PostModelUtils.getInstance(this@UserAndSafeActivity).certInfo
                    } else if ((userId.equals(CASInfoUtil
                            .getInstance().userName))
                    ) {
                        loginName = CASInfoUtil.getInstance().userName
                        Utils.getInstance()
                            .showLoadingDialog(this@UserAndSafeActivity)
                        PostModelUtils.getInstance(this@UserAndSafeActivity)
                            .certInfo2
                    } else {
                        // The loading dialog shown before the query is still open here; tapping
                        // this dialog's button dismisses it.
                        val dialog = DialogUtils
                            .createSingleButtonDialog(
                                this@UserAndSafeActivity,
                                "该设备存在用户名为$userId" + "的手机盾证书,需注销该证书,方可申请",
                                object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        Utils.getInstance()
                                            .dismissLoadingDialog()
                                    }

                                })
                        dialog.show()
                    }
                }

                override fun onError(error: String?) {
                    Utils.getInstance().dismissLoadingDialog()
                    // Errors ending in 73, 74 or 70 fall back to querying the certificate by the
                    // local id derived from the login info. For example, an error ending in 70
                    // takes this path, but one ending in 71 does not.
                    if (error!!.endsWith("73") || error.endsWith("74") || error.endsWith("70")) {
                        val uid = BusinessLocalPublicUtils.getId(
                            this@UserAndSafeActivity,
                            CASInfoUtil.getInstance().loginInfo
                        )
                        Utils.getInstance()
                            .showLoadingDialog(this@UserAndSafeActivity)
                        CASUtil.querymycert(uid)
                    } else {
                        // Other errors are mapped to a message and shown with the JSON variant of
                        // the single-button dialog.
                        val error1: String = MobileShieldError
                            .getErrorMessage(error)
                        val dialog = DialogUtils
                            .createSingleButtonDialogWithJson(
                                this@UserAndSafeActivity, error1,
                                null
                            )
                        dialog.show()
                    }
                }
            })
    }

    /**
     * The stored MobileShieldApplyIntroduce flag decides: true opens the apply screen directly,
     * while false or unset opens the introduction screen. The loading dialog is dismissed after
     * either start.
     */
    internal fun gotoMobileShieldApply() {
        val hasInto =
            SpUtils.getParam(this, "MobileShieldApplyIntroduce", false)
        if (hasInto as Boolean) {
            startActivity(MobileShieldApplyActivity::class.java)
        } else {
            startActivity(MobileShieldApplyIntroduceActivity::class.java)
        }
        Utils.getInstance().dismissLoadingDialog()
    }

    /**
     * This runs on every return to this screen, so the logout button shows only while logged in,
     * including after a login done on another screen.
     */
    override fun onResume() {
        super.onResume()
        if (CASInfoUtil.getInstance().isLogin) {
            findViewById<TextView>(R.id.mBtnLogOut).setVisibility(View.VISIBLE)
        } else {
            findViewById<TextView>(R.id.mBtnLogOut).setVisibility(View.GONE)
        }
    }
}
