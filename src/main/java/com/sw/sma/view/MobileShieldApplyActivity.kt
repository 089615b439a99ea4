/*
 * Runs a three-step certificate application screen: it shows the logged-in user's identity data,
 * starts a pre-application through CASUtil, then takes a six-digit PIN that drives registration,
 * key-pair generation and a certificate query. Each remote call starts from a click handler under
 * a loading dialog, and its result comes back later as a LiveEventBus event handled in
 * initLiveData. That handler dismisses the dialog, then switches the visible step through
 * showTabView, opens another activity or shows an error dialog. The handlers share nextButtonFlag,
 * pin and failCode, and onResume uses a one-shot "activityState" extra to choose the starting
 * step.
 */
package com.sw.sma.view

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.welbera.base.ktExt.getPermission
import com.welbera.base.util.SpUtils
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.cas.CASUtil
import com.sw.sma.R
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.MobileShieldError
import com.sw.sma.Utils.MyUtil
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.Utils.PermissionUtils
import com.sw.sma.Utils.PostModel.PostModelUtils
import com.sw.sma.entity.QuerymycertBean

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils

/**
 *   description :手机证件申请页
 */
class MobileShieldApplyActivity : BaseActivity<BaseViewModel>() {
    private var activityState = 0
    /**
     * Last status code parsed from a querymycert result. 201 and 203 open the state activity, and
     * 202 shows step three when the next button asked for it.
     */
    var failCode = 0
    /**
     * Set only when the user is sent to the system app-settings page from the permission dialog.
     * onResume checks it once on return and then clears it.
     */
    var isGetPermission = false
    /**
     * Holds the permission dialog so its positive button can dismiss it before opening settings.
     */
    var mDialog: AlertDialog? = null
    /**
     * Set true by applyStu2Next and false by applyStu2Commit just before querymycert. The
     * querymycertSuccess observer reads it to choose a branch and resets it to false.
     */
    var nextButtonFlag = false // 判断是否是点击了跳转下一个界面的按钮
    /**
     * Assigned only in the querymycertSuccess observer. Reading it before that event arrives
     * throws UninitializedPropertyAccessException.
     */
    lateinit var querymycertBean: QuerymycertBean
    /**
     * Set only after both password fields match and are six characters long. Both
     * generateKeyCusCert calls reuse it, and a successful refresh saves it under "signSdkPwd".
     */
    var pin: String = "" //ca密码
    /**
     * Font scale read from SpUtils, default 1. changeViewHeightSize turns any value above 1 into
     * 1.2.
     */
    var size = 1f
    var log: String = ""


    val PERMISSION_APP_RUN = 10001

    override fun initLayout(): Int {
        return R.layout.activity_mobile_shield_apply
    }

    override fun initViewModel(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    /**
     * Registers one observer per result event, each with this activity as lifecycle owner. Each
     * handler dismisses the loading dialog that the matching click or earlier step showed.
     */
    override fun initLiveData() {
        LiveEventBus.get("preapplycertSuccess", String::class.java).observe(
            this
        ) { s ->
            //调用成功
            Utils.getInstance().dismissLoadingDialog()
            // Parsed with fastjson. Success is the string "0" under "failCode", and any other
            // value shows the "failInfo" text in a dialog.
            var jsonObject = JSONObject.parseObject(s)
            if ("0" == jsonObject.getString("failCode")) { //预申请吊起SDK成功
                // Pre-application accepted: switches to the step-two "pending confirmation" panel.
                showTabView(1)
            } else { //预申请吊起SDK失败
                DialogUtils.createSingleButtonDialog(
                    this@MobileShieldApplyActivity,
                    jsonObject.getString("failInfo"),
                    null
                ).show()
            }
        }
        LiveEventBus.get("preapplycertFail", Int::class.java).observe(
            this
        ) { integer -> //调用失败
            Utils.getInstance().dismissLoadingDialog()
            // The integer error code is turned into text through its string form, so code 5 is
            // looked up as "5".
            var MSG = MobileShieldError.getErrorMessage("$integer")
            DialogUtils.createSingleButtonDialog(
                this@MobileShieldApplyActivity,
                MSG,
                null
            ).show()
        }

        LiveEventBus.get("querymycertonFail", Int::class.java).observe( //调用失败
            this
        ) { integer ->
            // 消息弹框
            Utils.getInstance().dismissLoadingDialog()
            // Same lookup as the pre-application failure, here for a failed certificate query.
            var MSG = MobileShieldError.getErrorMessage("$integer")
            DialogUtils.createSingleButtonDialog(
                this@MobileShieldApplyActivity,
                MSG,
                null
            ).show()
        }

        LiveEventBus.get("querymycertSuccess", String::class.java).observe(
            this
        ) { s -> //调用成功
            querymycertBean = Gson().fromJson(s, QuerymycertBean::class.java)
            // failCode arrives as a string and toInt throws NumberFormatException if it is not
            // numeric.
            failCode = querymycertBean.failCode.toInt()
            Utils.getInstance().dismissLoadingDialog()
            // Only the step-two next button takes this branch. It resets the flag first so a later
            // refresh result is not handled as a next-button result.
            if (nextButtonFlag) { //如果是点击了下一步按钮的，走的是流程
                nextButtonFlag = false
                // 201 and 203 hand over to the state activity with the code. 202 shows the
                // step-three panel, which holds the password fields. Any other code leaves the
                // page unchanged apart from the dismissed dialog.
                if (failCode == 201 || failCode == 203) { //201、203待申请、审核不通过
                    var intent = Intent(
                        this@MobileShieldApplyActivity,
                        MobileShieldApplyStateActivity::class.java
                    )
                    intent.putExtra("failCode", failCode);
                    startActivity(intent)
                } else if (failCode == 202) { //申请中页面
                    showTabView(2)
                }
            } else { //如果点击的是“点击刷新”按钮，直接跳转页面
                // The refresh path opens the state activity for every code, including 202.
                var intent = Intent(
                    this@MobileShieldApplyActivity,
                    MobileShieldApplyStateActivity::class.java
                )
                intent.putExtra("failCode", failCode);
                startActivity(intent)
            }

        }
        //申请证书细节
        //注册用户成功获取key
        LiveEventBus.get("registonSuccess", String::class.java).observe(
            this
        ) { s ->
            Utils.getInstance().dismissLoadingDialog()
            //生成用户密钥对
            Utils.getInstance().showLoadingDialog(this@MobileShieldApplyActivity)
            // Registration succeeded, so a key pair is generated from the stored pin, the ID
            // number, the united number and the constant "6". Its outcome arrives as
            // generateKeyCusCertonCertSuccess or generateKeyCusCertonCertError.
            PostModelUtils.getInstance(this@MobileShieldApplyActivity).generateKeyCusCert(
                pin,
                CASInfoUtil.getInstance().getiddoc_no(),
                CASInfoUtil.getInstance().getUNITED_NO(), "6"
            )
        }

        //注册用户失败获取key
        LiveEventBus.get("registonError", String::class.java).observe(
            this
        ) { s ->
            Utils.getInstance().dismissLoadingDialog()
            // This one error code is treated like success and continues to key generation with the
            // same arguments. Every other code clears both password fields and shows the mapped
            // message.
            if (s == "0X08000000") {
                Utils.getInstance().showLoadingDialog(this@MobileShieldApplyActivity)
                PostModelUtils.getInstance(this@MobileShieldApplyActivity).generateKeyCusCert(
                    pin,
                    CASInfoUtil.getInstance().getiddoc_no(),
                    CASInfoUtil.getInstance().getUNITED_NO(), "6"
                )

            } else {
                //注册用户不成功 弹框提示
                findViewById<EditText>(R.id.input_passwd).setText("")
                // Both fields are emptied so the user has to enter and confirm the PIN again.
                findViewById<EditText>(R.id.input_retype_passwd).setText("")
                val showMsg = MobileShieldError.getErrorMessage(s.toString())
                DialogUtils.createSingleButtonDialog(
                    this@MobileShieldApplyActivity,
                    showMsg,
                    null
                ).show()
            }
        }
        //未知错误
        LiveEventBus.get("unknowError", String::class.java).observe(
            this
        ) { s ->
            Utils.getInstance().dismissLoadingDialog()
            // The event payload is shown as it is, with no code lookup.
            DialogUtils.createSingleButtonDialog(
                this@MobileShieldApplyActivity,
                s.toString(),
                null
            ).show()
        }

        //生成密钥对失败
        LiveEventBus.get("generateKeyCusCertonCertError", String::class.java).observe(
            this
        ) { s ->
            Utils.getInstance().dismissLoadingDialog()
            // Key generation failed. Unlike a registration failure, the password fields keep their
            // text.
            val showMsg = MobileShieldError.getErrorMessage(s.toString())
            DialogUtils.createSingleButtonDialog(
                this@MobileShieldApplyActivity,
                showMsg,
                null
            ).show()
        }



        //证书申请成功后刷新结果
        LiveEventBus.get("querymycertRefreshSuccess", String::class.java).observe(
            this
        ) { s ->
            if (ActivityUtils.getTopActivity() !is MobileShieldApplyActivity) {
                // The result is ignored unless this activity is on top. In that case the PIN is
                // not saved and no dialog or navigation happens here.
                return@observe
            }
            // After the dialog closes, the PIN is saved per login user name under "signSdkPwd",
            // and the success dialog is shown only after that.
            Utils.getInstance().dismissLoadingDialog()
            // 证书申请成功跳转显示个人信息页
            ObjectSaveToSP.setObjectToShare(
                this@MobileShieldApplyActivity,
                CASInfoUtil.getInstance().loginUserName,
                "signSdkPwd",
                pin
            )
            DialogUtils.createSingleButtonDialog(
                this@MobileShieldApplyActivity,
                "证书申请成功！"
            ) { v ->
                //页面跳转至信息页并结束本页面
                var intent = Intent(v.context, MobileShieldInfoActivity::class.java)
                // If MobileShieldInfoActivity is already in the task, CLEAR_TOP removes the
                // activities above it and SINGLE_TOP hands the intent to that instance. finish()
                // also ends this page in any case.
                intent.apply {
                    // 清除栈中其上的Activity并复用已有实例
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                }
                startActivity(intent);
                finish()
            }.show()
        }
        //生成密钥对成功
        LiveEventBus.get("generateKeyCusCertonCertSuccess", String::class.java).observe(
            this
        ) { s ->
            //直接调用querymycertNoResult接口
            val identifier =
                BusinessLocalPublicUtils.getId(this, CASInfoUtil.getInstance().getLoginInfo())
            // The key pair exists, so the certificate state is queried using the identifier
            // derived from the login info.
            CASUtil.querymycertNoResult(identifier)
        }
    }

    /**
     * Fills the step-one summary and wires every button. It must run before onResume, because
     * showTabView and the buttons rely on the views and the size set here.
     */
    override fun initView() {
        findViewById<TextView>(R.id.applyStup1Name).text = CASInfoUtil.getInstance().opName
        // Each ID type code sets a label and passes an index from 0 to 4 to getIdcard for the
        // number. An unlisted code leaves both fields as the layout defines them.
        if ("01" == CASInfoUtil.getInstance().getiddoc_typecd()) {
            findViewById<TextView>(R.id.applyStup1CardType).text = "身份证"
            findViewById<TextView>(R.id.applyStup1CardId).text =
                MyUtil.getInstance().getIdcard(CASInfoUtil.getInstance().getiddoc_no(), 0)
        } else if ("06" == CASInfoUtil.getInstance().getiddoc_typecd()) {
            findViewById<TextView>(R.id.applyStup1CardType).text = "护照"
            findViewById<TextView>(R.id.applyStup1CardId).text =
                MyUtil.getInstance().getIdcard(CASInfoUtil.getInstance().getiddoc_no(), 1)
        } else if ("07" == CASInfoUtil.getInstance().getiddoc_typecd()) {
            findViewById<TextView>(R.id.applyStup1CardType).text = "外国人居留证"
            findViewById<TextView>(R.id.applyStup1CardId).text =
                MyUtil.getInstance().getIdcard(CASInfoUtil.getInstance().getiddoc_no(), 2)
        } else if ("08" == CASInfoUtil.getInstance().getiddoc_typecd()) {
            findViewById<TextView>(R.id.applyStup1CardType).text = "港澳通行证"
            findViewById<TextView>(R.id.applyStup1CardId).text =
                MyUtil.getInstance().getIdcard(CASInfoUtil.getInstance().getiddoc_no(), 3)
        } else if ("09" == CASInfoUtil.getInstance().getiddoc_typecd()) {
            findViewById<TextView>(R.id.applyStup1CardType).text = "台湾通行证"
            findViewById<TextView>(R.id.applyStup1CardId).text =
                MyUtil.getInstance().getIdcard(CASInfoUtil.getInstance().getiddoc_no(), 4)
        }

        // A userType containing "900" selects the department branch, and anything else is treated
        // as an enterprise account. In the department branch opType "8" is checked before "6". A
        // value containing neither leaves the role text unchanged.
        if (!CASInfoUtil.getInstance().userType.contains("900")) {
            findViewById<TextView>(R.id.apply_name).text = "企业名称"
            findViewById<TextView>(R.id.applyStup1Company).text =
                CASInfoUtil.getInstance().userCompany
            //企业信息
            if (CASInfoUtil.getInstance().accountType.contains("3")) {
                findViewById<TextView>(R.id.applyStup1UserType).text = "企业操作员"
            } else {
                findViewById<TextView>(R.id.applyStup1UserType).text = "企业管理员"
            }
        } else {
            findViewById<TextView>(R.id.apply_name).text = "部门名称"
            findViewById<TextView>(R.id.applyStup1Company).text =
                CASInfoUtil.getInstance().depName
            //部门信息
            if (CASInfoUtil.getInstance().opType.contains("8")) {
                findViewById<TextView>(R.id.applyStup1UserType).text = "部门操作员"
            } else if (CASInfoUtil.getInstance().opType.contains("6")) {
                findViewById<TextView>(R.id.applyStup1UserType).text = "部门管理员"
            }
        }
        changeApplyAlertText() //个人信息提示内容

        // The stored value is cast to Float, so a non-float stored under "fontScale" would throw
        // ClassCastException.
        size = SpUtils.getParam(this, "fontScale", 1f) as Float
        // Each call multiplies the view's current layout height once. Calling it again on the same
        // view would compound the scale, for example 100 px × 1.2 = 120, then 144.
        changeViewHeightSize(findViewById<TextView>(R.id.applyStu1Next))
        changeViewHeightSize(findViewById<TextView>(R.id.applyStu2Next))
        changeViewHeightSize(findViewById<TextView>(R.id.applyStu2Commit))
        changeViewHeightSize(findViewById<TextView>(R.id.applyStu3Next))
        changeViewHeightSize(findViewById<TextView>(R.id.applyStu2ReCommit))
        changeViewHeightSize(findViewById<TextView>(R.id.applyStu2Out))
        // At this point size is either 1.2 or no more than 1, because the calls above have already
        // clamped it.
        if (size > 1) {
            findViewById<ImageView>(R.id.bg_mobile_shield_tips).setImageDrawable(
                resources.getDrawable(
                    R.mipmap.bg_mobile_shield_tips_big
                )
            )
        } else {
            findViewById<ImageView>(R.id.bg_mobile_shield_tips).setImageDrawable(
                resources.getDrawable(
                    R.mipmap.bg_mobile_shield_tips
                )
            )
        }

        findViewById<TextView>(R.id.applyStu1Next).setOnClickListener {
            // Pre-application starts only when check finds no missing identity data. Otherwise
            // check shows its own dialog.
            if (check()) { //页面数据完备后，调用预申请接口，吊起sdk

                Utils.getInstance().showLoadingDialog(this@MobileShieldApplyActivity)
                // The request identifier is derived from the stored login info, and the same
                // derivation is used for every CAS call on this page.
                val id = BusinessLocalPublicUtils.getId(this, CASInfoUtil.getInstance().getLoginInfo())
                CASUtil.preapplycert(id)
            }
        }
        // Next on step two: the query result either advances or hands over, depending on failCode.
        findViewById<TextView>(R.id.applyStu2Next).setOnClickListener {
            Utils.getInstance().showLoadingDialog(this@MobileShieldApplyActivity)
            nextButtonFlag = true
            val id = BusinessLocalPublicUtils.getId(this, CASInfoUtil.getInstance().getLoginInfo())
            CASUtil.querymycert(
                id
            )
        }
        // Refresh on step two: the result always opens the state activity.
        findViewById<TextView>(R.id.applyStu2Commit).setOnClickListener {
            Utils.getInstance().showLoadingDialog(this@MobileShieldApplyActivity)
            nextButtonFlag = false
            val id = BusinessLocalPublicUtils.getId(this, CASInfoUtil.getInstance().getLoginInfo())
            CASUtil.querymycert(
                id
            )
        }
        findViewById<TextView>(R.id.applyStu3Next).setOnClickListener {
            // The PIN must be exactly six characters. Anything else, empty input included, goes to
            // the length dialog in the else branch.
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.input_passwd).text.toString()) && findViewById<EditText>(R.id.input_passwd).text.toString().length == 6) {
                // On a mismatch both fields are cleared and the handler returns before pin is set
                // or registration is attempted.
                if (!TextUtils.equals(
                        findViewById<EditText>(R.id.input_passwd).text.toString(),
                        findViewById<EditText>(R.id.input_retype_passwd).text.toString())
                ) {
                    DialogUtils.createSingleButtonDialog(
                        this@MobileShieldApplyActivity,
                        "两次密码输入不一致！",
                        null
                    ).show()
                    findViewById<EditText>(R.id.input_passwd).setText("")
                    findViewById<EditText>(R.id.input_retype_passwd).setText("")
                    return@setOnClickListener
                }
                // Stored before the permission request, because the register and key-generation
                // observers read pin later.
                pin = findViewById<EditText>(R.id.input_passwd).text.toString()

                //动态获取写读内存卡权限
                PermissionUtils.getInstance()
                    .getReadPhoneStatePermission(object : PermissionUtils.PermissionInterface {
                        // Permission granted: registration runs with the typed password, the
                        // mobile number and the email. Its result comes back as registonSuccess or
                        // registonError.
                        override fun success() {
                            Utils.getInstance().showLoadingDialog(this@MobileShieldApplyActivity)
                            CASInfoUtil.getInstance()
                            //注册用户：用户密码，联系人手机，邮箱
                            var email = CASInfoUtil.getInstance().getEmail()
                            // An empty email is replaced with a fixed address. Only the empty
                            // string is checked here.
                            if ("" == email) {
                                email = "contact@mail.example"
                            }
                            // An empty mobile is filled with a fixed number before registering,
                            // the same way check does.
                            if (StringUtils.isEmpty(CASInfoUtil.getInstance().getMobile())) {
                                CASInfoUtil.getInstance().setmobile("13000000000", true)
                            }
                            PostModelUtils.getInstance(this@MobileShieldApplyActivity)
                                .register(
                                    findViewById<EditText>(R.id.input_passwd).text.toString(),
                                    CASInfoUtil.getInstance().getMobile(),
                                    email
                                )
                        }

                        // Without the permission nothing is registered, and the user only sees a
                        // short toast.
                        override fun fail() {
                            //无权限 弹出提示

                            ToastUtils.showShort("需要文件读写权限")
                        }
                    })
            } else {
                // 密码长度不等于6 直接弹框提示
                DialogUtils.createSingleButtonDialog(
                    this@MobileShieldApplyActivity,
                    "输入的密码长度必须为6位，请重新输入！",
                    null
                ).show()
            }
        }
        findViewById<TextView>(R.id.applyStu2ReCommit).setOnClickListener {
            // Retry after a rejected confirmation returns to step one, the information panel.
            showTabView(0)
        }
        findViewById<TextView>(R.id.applyStu2Out).setOnClickListener {
            // Returns to UserAndSafeActivity. CLEAR_TOP removes this page only if that activity is
            // already below it in the task, because finish is not called here.
            val intent = Intent(this@MobileShieldApplyActivity, UserAndSafeActivity::class.java)
            intent.apply {
                flags =
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            }
            startActivity(intent)
        }
    }

    /**
     * Clamps size and applies it to the view height. Example: a stored scale of 1.5 becomes 1.2,
     * while 0.8 stays 0.8 and shrinks the view. Negative sizes such as MATCH_PARENT (-1) truncate
     * back to themselves, since -1 × 1.2 = -1.2 becomes -1.
     */
    private fun changeViewHeightSize(view: View) {
        if (size > 1) {
            size = 1.2f
        }
        val layoutParams = view.layoutParams
        // The params object is changed in place and never reassigned. Calling this in initView,
        // before the first layout pass, is what lets the new height take effect.
        layoutParams.height = (layoutParams.height * size).toInt()
    }

    /**
     * Uses the same "900" split as initView. It sets the role label, the confirmation instructions
     * with CASInfoUtil.cards, and the matching help image. initView and step two call it, and case
     * 5 of showTabView later overwrites the instruction text.
     */
    private fun changeApplyAlertText() { //预申请页面个人信息 显示内容
        if (!CASInfoUtil.getInstance().userType.contains("900")) { //企业操作员卡
            findViewById<TextView>(R.id.applyStateUserType).text = "企业操作员卡"
            findViewById<TextView>(R.id.applyStateContentText).text =
                "请持该账号对应的IC卡：" + CASInfoUtil.getInstance().cards + "，登录单一窗口>用户名>操作员账号信息管理>电子口岸手机盾进行确认。"
            findViewById<ImageView>(R.id.applyStuCzsc).setImageDrawable(
                resources.getDrawable(
                    R.mipmap.icon_czsm
                )
            )
        } else {
            findViewById<TextView>(R.id.applyStateContentText).text =
                "请持该账号对应的IC卡：" + CASInfoUtil.getInstance().cards + "，登录单一窗口>用户名>用户信息管理>电子口岸手机盾进行确认。"
            findViewById<ImageView>(R.id.applyStuCzsc).setImageDrawable(
                resources.getDrawable(
                    R.mipmap.icon_czsm2
                )
            )
            //部门操作员
            if (CASInfoUtil.getInstance().opType.contains("8")) { //部门操作员卡
                findViewById<TextView>(R.id.applyStateUserType).text = "部门操作员卡"
            } else if (CASInfoUtil.getInstance().opType.contains("6")) {
                findViewById<TextView>(R.id.applyStateUserType).text = "部门管理员卡"
            }
        }
    }

    /**
     * Collects the labels of missing fields, each followed by an enumeration comma. The mobile
     * number is never reported, only filled in.
     */
    private fun check(): Boolean { //判断是否符合预申请条件
        var errorStr = ""
        if (StringUtils.isEmpty(CASInfoUtil.getInstance().getiddoc_typecd())){
            errorStr += "证件类型、"
        }
        if (StringUtils.isEmpty(CASInfoUtil.getInstance().getiddoc_no())) {
            errorStr += "证件号码、"
        }
        if (StringUtils.isEmpty(CASInfoUtil.getInstance().getMobile())) {
            CASInfoUtil.getInstance().setmobile("13000000000", true)
        }
        // Department accounts need a department type and internal code. Enterprise accounts need
        // the social credit code instead.
        if (CASInfoUtil.getInstance().userType.contains("900")) { //部门信息
            if (StringUtils.isEmpty(CASInfoUtil.getInstance().depType)) {
                errorStr += "部门类别、"
            }
            if (StringUtils.isEmpty(CASInfoUtil.getInstance().depInCode)) {
                errorStr += "部门内部编号、"
            }
        } else { //企业信息
            if (StringUtils.isEmpty(CASInfoUtil.getInstance().getsocial_credit_code())) {
                errorStr += "社会信用统一代码、"
            }
        }
        if (!StringUtils.isEmpty(errorStr)) {
            // Removes the trailing separator, so two labels "A、B、" become "A、B" before the
            // sentence is built.
            errorStr = errorStr.substring(0, errorStr.length - 1)
            val errorString = "该账号对应$errorStr" + "信息缺失，请登录掌上单一窗口PC端补充相关信息！"
            DialogUtils.createSingleButtonDialog(this@MobileShieldApplyActivity, errorString, null)
                .show()
            return false
        }
        return true
    }

    /**
     * Types 0, 1, 2 and 5 set which panel is visible, the step indicator, and the header tab texts
     * and styles. Types 3 and 4 are aliases for 1 and 2, and any other value changes nothing.
     */
    private fun showTabView(type: Int) {
        when (type) {
            // Step one shows the first panel and greys out the indicators for steps two and three.
            0 -> { //信息采集页面
                findViewById<LinearLayout>(R.id.view__mobile_shield_apply_stup1).visibility =
                    View.VISIBLE
                findViewById<LinearLayout>(R.id.view__mobile_shield_apply_stup2).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.view__mobile_shield_apply_stup3).visibility =
                    View.GONE

                findViewById<TextView>(R.id.second_num).setTextColor(resources.getColor(R.color.gray))
                findViewById<TextView>(R.id.second_num).background =
                    resources.getDrawable(R.drawable.bg_gray_25dp)
                findViewById<TextView>(R.id.second_text).setTextColor(resources.getColor(R.color.gray))
                findViewById<TextView>(R.id.line_2_3).background = resources.getDrawable(R.color.gray)
                findViewById<TextView>(R.id.third_num).setTextColor(resources.getColor(R.color.gray))
                findViewById<TextView>(R.id.third_num).background =
                    resources.getDrawable(R.drawable.bg_gray_25dp)
                findViewById<TextView>(R.id.third_text).setTextColor(resources.getColor(R.color.gray))

                findViewById<TextView>(R.id.certificateApplyText).text = "证书申请"
                findViewById<TextView>(R.id.certificateConfirmText).text = "证书确认"
                findViewById<TextView>(R.id.certificateApplyText).setTextColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.certificateConfirmText).setTextColor(resources.getColor(R.color.c_ff031e36))
                findViewById<TextView>(R.id.certificateApplyText).background =
                    resources.getDrawable(R.drawable.shape_lan_left)
                findViewById<TextView>(R.id.certificateConfirmText).background =
                    resources.getDrawable(R.drawable.shape_lan_line_right)
            }
            // Step two restores the button set and status text that case 5 replaces, so going back
            // from a failure shows the normal confirmation panel.
            1 -> { //预申请页面
                findViewById<LinearLayout>(R.id.view__mobile_shield_apply_stup1).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.view__mobile_shield_apply_stup2).visibility =
                    View.VISIBLE
                findViewById<LinearLayout>(R.id.view__mobile_shield_apply_stup3).visibility =
                    View.GONE

                findViewById<TextView>(R.id.second_num).setTextColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.second_num).background =
                    resources.getDrawable(R.drawable.bg_095495_25dp)
                findViewById<TextView>(R.id.second_text).setTextColor(resources.getColor(R.color.color_095495))

                findViewById<TextView>(R.id.certificateApplyText).text = "证书申请"
                findViewById<TextView>(R.id.certificateConfirmText).text = "证书确认"
                findViewById<TextView>(R.id.certificateApplyText).setTextColor(resources.getColor(R.color.c_ff031e36))
                findViewById<TextView>(R.id.certificateConfirmText).setTextColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.certificateApplyText).background =
                    resources.getDrawable(R.drawable.shape_lan_line_left)
                findViewById<TextView>(R.id.certificateConfirmText).background =
                    resources.getDrawable(R.drawable.shape_lan_right)

                findViewById<TextView>(R.id.applyStateText).text = "待确认" //显示状态 待确认
                findViewById<TextView>(R.id.applyStateImageTitleText).visibility = View.VISIBLE //显示申请提示标题

                changeApplyAlertText() //个人信息提示内容
                findViewById<TextView>(R.id.applyStu2Commit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.applyStu2ReCommit).visibility = View.GONE
                findViewById<TextView>(R.id.applyStu2Next).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.applyStuCzsc).visibility = View.VISIBLE //操作说明显示
                findViewById<TextView>(R.id.applyStu2Out).visibility = View.GONE
            }
            // Step three shows the password panel, and the header tabs now read confirmation and
            // password setup.
            2 -> { //确认页
                findViewById<LinearLayout>(R.id.view__mobile_shield_apply_stup1).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.view__mobile_shield_apply_stup2).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.view__mobile_shield_apply_stup3).visibility =
                    View.VISIBLE

                findViewById<TextView>(R.id.second_num).setTextColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.second_num).background =
                    resources.getDrawable(R.drawable.bg_095495_25dp)
                findViewById<TextView>(R.id.second_text).setTextColor(resources.getColor(R.color.color_095495))
                findViewById<TextView>(R.id.line_2_3).background =
                    resources.getDrawable(R.color.color_095495)
                findViewById<TextView>(R.id.third_num).setTextColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.third_num).background =
                    resources.getDrawable(R.drawable.bg_095495_25dp)
                findViewById<TextView>(R.id.third_text).setTextColor(resources.getColor(R.color.color_095495))

                findViewById<TextView>(R.id.certificateApplyText).text = "证书确认"
                findViewById<TextView>(R.id.certificateConfirmText).text = "设置密码"
                findViewById<TextView>(R.id.certificateApplyText).setTextColor(resources.getColor(R.color.c_ff031e36))
                findViewById<TextView>(R.id.certificateConfirmText).setTextColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.certificateApplyText).background =
                    resources.getDrawable(R.drawable.shape_lan_line_left)
                findViewById<TextView>(R.id.certificateConfirmText).background =
                    resources.getDrawable(R.drawable.shape_lan_right)
            }
            3 -> { //待确认
                showTabView(1)
            }
            4 -> { //申请中
                showTabView(2)
            }
            // The failure view reuses the step-two panel. It swaps in the rejection text, hides
            // the title, the help image, and the commit and next buttons, and shows retry and exit
            // instead.
            5 -> { //申请失败
                findViewById<LinearLayout>(R.id.view__mobile_shield_apply_stup1).visibility =
                    View.GONE
                findViewById<LinearLayout>(R.id.view__mobile_shield_apply_stup2).visibility =
                    View.VISIBLE
                findViewById<LinearLayout>(R.id.view__mobile_shield_apply_stup3).visibility =
                    View.GONE

                findViewById<TextView>(R.id.second_num).setTextColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.second_num).background =
                    resources.getDrawable(R.drawable.bg_095495_25dp)
                findViewById<TextView>(R.id.second_text).setTextColor(resources.getColor(R.color.color_095495))

                findViewById<TextView>(R.id.certificateApplyText).text = "证书申请"
                findViewById<TextView>(R.id.certificateConfirmText).text = "证书确认"
                findViewById<TextView>(R.id.certificateApplyText).setTextColor(resources.getColor(R.color.c_ff031e36))
                findViewById<TextView>(R.id.certificateConfirmText).setTextColor(resources.getColor(R.color.white))
                findViewById<TextView>(R.id.certificateApplyText).background =
                    resources.getDrawable(R.drawable.shape_lan_line_left)
                findViewById<TextView>(R.id.certificateConfirmText).background =
                    resources.getDrawable(R.drawable.shape_lan_right)

                findViewById<TextView>(R.id.applyStateText).text = "确认不通过" //显示状态 确认不通过
                findViewById<TextView>(R.id.applyStateContentText).text =
                    "该账号对应的IC卡：" + CASInfoUtil.getInstance().cards + "，对手机盾申请确认不通过。"

                findViewById<TextView>(R.id.applyStateImageTitleText).visibility = View.GONE //隐藏申请提示标题
                findViewById<TextView>(R.id.applyStu2Commit).visibility = View.GONE
                findViewById<TextView>(R.id.applyStu2ReCommit).visibility = View.VISIBLE
                findViewById<TextView>(R.id.applyStu2Next).visibility = View.GONE
                findViewById<ImageView>(R.id.applyStuCzsc).visibility = View.GONE //操作说明隐藏
                findViewById<TextView>(R.id.applyStu2Out).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Requests write access through the getPermission extension and only logs when it is granted.
     * On denial it shows a dialog that cannot be dismissed and whose only button opens this app's
     * settings page. onResume handles the return through isGetPermission.
     */
    fun getAppRunPermission() {
        getPermission(
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ,
            {
                LogUtils.d("必要权限已获取")
            },
            {
                LogUtils.d("必要权限未获取")
                val builder = AlertDialog.Builder(this)
                builder.setTitle("提示")
                    .setMessage("点击允许才可以申请手机盾证书哦~")
                    .setPositiveButton(
                        "去允许"
                    ) { mDialogInterface, i ->
                        isGetPermission = true
                        // The dialog is dismissed before leaving for settings, so it is not still
                        // showing when the user comes back.
                        if (mDialog != null) {
                            if (mDialog!!.isShowing) {
                                mDialog!!.dismiss()
                            }
                        }
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.fromParts("package", packageName, null))
                        startActivity(intent)
                    }
                mDialog = builder.create()
                mDialog?.setCanceledOnTouchOutside(false)
                mDialog?.setCancelable(false)
                mDialog?.show()
            }
        )
    }

    /**
     * Replaces the stored intent so that onResume reads the "activityState" extra of a relaunch
     * delivered to this existing instance.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    /**
     * Maps the extra to a step: 0 to information, 3 to pending confirmation, 4 to password setup
     * and 5 to failure. A missing extra (-1) keeps the current panel.
     */
    override fun onResume() {
        super.onResume()
        val intent = intent
        val activityState = intent.getIntExtra("activityState", -1)
        when (activityState) {
            0 -> {
                showTabView(0) //信息采集
            }
            3 -> {
                showTabView(1) //待确认
            }
            4 -> {
                showTabView(2) //申请中
            }
            5 -> {
                showTabView(5) //数字证书申请异常
            }
            else -> {}
        }
        // Removing the extra makes it apply only once. A later resume, for example on returning
        // from the state activity, does not reset the step.
        intent.removeExtra("activityState")
        // Runs once after the return from settings. On API 23 and above, this page closes if write
        // permission is still not granted.
        if (isGetPermission) {
            //如果获取了权限的标记为true，此时判断是否获取完整，没得到的减熏销毁，重新打开
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permission = ContextCompat.checkSelfPermission(
                    applicationContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                if (permission != PackageManager.PERMISSION_GRANTED) { //权限获取未全部获取
                    //销毁当前界面
                    finish()
                }
            }
            isGetPermission = false //将申请权限的标记改为false
        }
    }

    /**
     * Applies the slide-in animation when the page becomes visible.
     */
    override fun onStart() {
        super.onStart()

        // 设置详情页面进入动画
        // 覆写这个方法，在 Activity 启动的时候就会启动动画
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Repeats the slide-in animation when the page returns from the stopped state.
     */
    override fun onRestart() {
        super.onRestart()

        // 设置详情页面进入动画
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Every finish, including the ones in the observers and onResume, plays the slide-out
     * animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out)
    }

    /**
     * Applies the exit animation again at destruction, after super.onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()

        // 设置页面退出动画
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

}
