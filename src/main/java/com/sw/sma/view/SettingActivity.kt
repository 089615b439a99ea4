/*
 * Settings screen that wires click handlers for the version check, about page, security settings,
 * mobile shield and logout, and keeps the logout button in step with the login state in both
 * initView and onResume. The mobile shield flow is a chain: setMobileShield checks login, IC card
 * and account type. It then calls queryUserByUdid. That call either fetches certificate info,
 * shows a conflict dialog, or routes to the apply screens through gotoMobileShieldApply. The
 * loading dialog shown before logout or the user query is dismissed in the query callbacks, or in
 * onResume when this screen comes back.
 */
package com.sw.sma.view

import android.app.AlertDialog
import android.text.TextUtils
import android.view.View

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.welbera.base.util.PreferencesUtils
import com.welbera.base.util.SpUtils
import com.welbera.base.util.progress.Utils
import com.sw.cas.CASInfoUtil
import com.sw.cas.CASUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.sw.sma.Utils.ClickUtil
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.Utils.PostModel.PostModelUtils
import com.sw.sma.Utils.VersionUtil
import com.sw.sma.entity.QuerymycertBean
import com.sw.sma.viewModel.LogoutViewModel

import kotlinx.android.synthetic.main.activity_setting.*

import quatetix.saas.mobileshield.sdk.business.listener.BaseListener
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean

/**
 * 设置页面
 */
class SettingActivity : BaseActivity<LogoutViewModel>() {
    lateinit var querymycertBean:QuerymycertBean
    private var certBaseDataBean: CertBaseDataBean? = null
    var failCode = 0
    var isChecked=false
    var querymycertFlag: Boolean = false
    var colors: Boolean = false


    override fun initLayout(): Int {
        return R.layout.activity_setting
    }

    override fun initViewModel(): Class<LogoutViewModel> {
        return LogoutViewModel::class.java
    }

    override fun initView() {
        // The cached "version" entry under "update" is set to null before the check, so the
        // new-version marker logic below finds nothing cached until the update check stores a
        // value again.
        mLayoutVersion.setOnClickListener {
            //清空本地缓存的版本号
            ObjectSaveToSP.setObjectToShare(this@SettingActivity, "update", "version", null)

            UpdateAppAlertView.getServiceAppInfo(this, this, mLayoutVersion.rootView, true)


        }
        mLayoutAboutUs.setOnClickListener {
            startActivity(AboutActivity::class.java)
        }
        // There are three outcomes. A logged-in visitor gets a dialog pointing to
        // ThirdAuthWebActivity, and a logged-in non-visitor opens SafeSetActivity. When nobody is
        // logged in, a "toLogin" event is posted and this screen closes.
        mLayoutSafeSet.setOnClickListener {
            if (CASInfoUtil.getInstance().isLogin) {
                if (CASInfoUtil.getInstance().isVisitor) {
                    AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("请关联单一窗口账号")
                        .setPositiveButton("去关联") { dialog, _ ->
                            ActivityUtils.startActivity(ThirdAuthWebActivity::class.java)
                        }.setNegativeButton("取消") { dialog, _ ->
                        }.create().show()
                } else {
                    startActivity(SafeSetActivity::class.java)
                }
            } else {
                LiveEventBus.get<Any>("toLogin").post("")
                finish()
            }
        }
        mLayoutMobileShield.setOnClickListener {
            // Fast clicks are dropped here. setMobileShield checks again before starting the login
            // verification.
            if (!ClickUtil.isFastClick()) {
                setMobileShield(it)
            }
        }

        // The same rule is applied in onResume, so a login or logout done on another screen is
        // reflected when the user returns.
        if (CASInfoUtil.getInstance().isLogin) {
            mBtnLogOut.visibility = View.VISIBLE
        } else
            mBtnLogOut.visibility = View.GONE

        // The token is overwritten with an empty string and both search histories are nulled
        // before CASUtil.logOut(). The loading dialog shown here is only dismissed in onResume.
        mBtnLogOut.setOnClickListener {
            //退出登录时清除登录令牌和搜索记录
            PreferencesUtils.putString(this, "token", "")
            ObjectSaveToSP.setObjectToShare(this, "app", "searchAppHistory", null)
            ObjectSaveToSP.setObjectToShare(this, "app", "searchMsgHistory", null)

            Utils.getInstance().showLoadingDialog(this)
            CASUtil.logOut()
        }
        //显示版本号放最后
        mTvVersion.text = "v${AppUtils.getAppVersionName()}"

        //根据缓存的版本号，判断是否显示新版本标识
        val versionCode = ObjectSaveToSP.getObjectFromShare(this, "update", "version")
        // When nothing is cached, the try block is skipped and the marker keeps the visibility set
        // by the layout.
        if (versionCode != null)
            try {

                LogUtils.d("versionCode = $versionCode")
                // A negative result means the installed version is older than the cached
                // "version", so the marker is shown. Any exception leaves the marker as the
                // layout sets it.
                if (VersionUtil.compareVersion(AppUtils.getAppVersionName(), versionCode as String?) < 0)
                    mIvNewVersion.visibility = View.VISIBLE
                else
                    mIvNewVersion.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
    }


    override fun initLiveData() {
    }

    override fun onResume() {
        super.onResume()
        // Clears any loading dialog left open by logout or by the mobile shield query before the
        // screen was hidden.
        Utils.getInstance().dismissLoadingDialog()
        if (CASInfoUtil.getInstance().isLogin) {
            mBtnLogOut.visibility = View.VISIBLE
        } else
            mBtnLogOut.visibility = View.GONE
    }

    /**
     * Each check shows its own dialog and returns before any network call, in this order: login,
     * bound IC cards, then account type. Only a passing account reaches queryUserByUdid.
     */
    private fun setMobileShield(it: View) {
        if (!CASInfoUtil.getInstance().isLogin) {
            if (!ClickUtil.isFastClick()) {
                VerifyAuthUtil.verifyLoginAuth(this, null)
            }
            return

        }
        if (TextUtils.isEmpty(CASInfoUtil.getInstance().cards)) {
            DialogUtils.createSingleButtonDialog(
                it.context,
                "该账号尚未绑定IC卡，请绑定IC卡后申请手机盾证书！",
                null
            ).show()
            return
        }

        val accountType = CASInfoUtil.getInstance().accountType
        // Only a trimmed account type of "3" or "900" passes. For example, " 900 " trims to "900"
        // and is accepted, while an empty value or any other type gets the same operator-only
        // dialog.
        val flag = if (!TextUtils.isEmpty(accountType) && accountType.trim() == "3") {
            true
        } else {
            if (TextUtils.isEmpty(accountType)){
                DialogUtils.createSingleButtonDialog(
                it.context,
                    "当前仅支持操作员账户申请！",
                null
                ).show()
                return
            }else{
                if (accountType.trim() == "900"){
                    true
                }else{
                    DialogUtils.createSingleButtonDialog(
                        it.context,
                        "当前仅支持操作员账户申请！",
                        null
                    ).show()
                    return
                }
            }
        }
        Utils.getInstance().showLoadingDialog(this)
        //调用查询用户信息接口
        Utils.getInstance().showLoadingDialog(this)
        queryUserByUdid()
    }

    /**
     * On success the device's userId is compared with the login info. A match goes on to
     * getCertInfo, and a mismatch shows a dialog naming the other userId. Both callbacks dismiss
     * the loading dialog first.
     */
    private fun queryUserByUdid() {
        PostModelUtils.getInstance(this).queryUserByUdid(object : BaseListener {
            override fun onSuccess(respData: String) {
                Utils.getInstance().dismissLoadingDialog()
                val parseObject = JSONObject.parseObject(respData)
                val userId = parseObject.getString("userId")
                if (userId.equals(CASInfoUtil.getInstance().loginInfo)) {
                    PostModelUtils.getInstance(this@SettingActivity).getCertInfo()
                } else {
                    DialogUtils.createSingleButtonDialog(
                        this@SettingActivity,
                        "该设备存在用户名为$userId" + "的手机盾证书,需注销该证书,方可申请",
                        {

                        }
                    ).show()
                }
            }

            override fun onError(respErrorMsg: String?) {
                Utils.getInstance().dismissLoadingDialog()
                // Only the suffix of the error text is tested. Any message ending in "73", "74" or
                // "70" is treated as clearance to apply, and every other message is shown through
                // the JSON dialog.
                if (respErrorMsg!!.endsWith("73")
                    || respErrorMsg.endsWith("74")
                    || respErrorMsg.endsWith("70")
                ) {
                    gotoMobileShieldApply()
                } else {
                    DialogUtils.createSingleButtonDialogWithJson(
                        this@SettingActivity,
                        respErrorMsg,
                        null
                    ).show()
                }
            }

        })
    }



    private fun gotoMobileShieldApply() {
        // The stored flag defaults to false, so until something sets "MobileShieldApplyIntroduce"
        // to true the introduce screen opens instead of the apply screen.
        isChecked = SpUtils.getParam(this, "MobileShieldApplyIntroduce", false) as Boolean
        if (isChecked) {
            startActivity(MobileShieldApplyActivity::class.java)
        } else {
            startActivity(MobileShieldApplyIntroduceActivity::class.java)
        }
    }

}
