/*
 * Runs a two-step exchange with an external mobile shield app through Activity extension
 * functions. checkMobileShieldVersion confirms that the app's sign page resolves and that its
 * version is at least 1.4.0, then hands off to getPublicKey, which asks for permissions and
 * launches the public-key activity with request code 5001. Activity results reach
 * doActivityResult, which sends code 5001 to startSign and code 5002 to getSign. startSign
 * prepares SM2 data from the login user name, the returned key and the stored form data, and then
 * launches the sign activity. Failed steps after the key request, and the final success, post a
 * commitBack(...) string on the "jsFun" LiveEventBus channel.
 */
package com.sw.sma.Utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.quatetix.engine.sm.SM2Utils
import com.welbera.base.ktExt.getPermission
import com.welbera.base.ktExt.toast
import com.welbera.base.ktExt.toastLong
import com.welbera.base.util.DensityUtil
import com.welbera.base.util.ToastUtils
import com.sw.cas.BiometricVerifyUtil
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.view.IOSAlertView
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 查询手机盾应用的签名页面是否存在
 */
fun Activity.searchAppForAction(): Boolean {
    val _intent = Intent();
    _intent.setClassName("quatetix.cusmobileshield", "quatetix.cusmobileshield.activity.SignInfoActivity");
    // Resolving an explicit package and class checks whether the app is installed without
    // launching anything. A null result means no activity matched.
    val list = packageManager.resolveActivity(_intent, 0);
    return (list != null)
}
/**
 * 检测手机盾的版本
 */
fun Activity.checkMobileShieldVersion(){
    if (searchAppForAction()){
        val appInfo = AppUtils.getAppInfo("quatetix.cusmobileshield")
        if (appInfo != null) {
            LogUtils.d("获取全部app信息 "+ appInfo.name+"  版本号: "+appInfo.versionName)
        }
        // If appInfo is null, a null versionName is compared. A result below zero stops the flow
        // at the alert, and nothing is posted to jsFun.
        val u = VersionUtil.compareVersion(appInfo?.versionName, "1.4.0")
        if (u < 0) {
            LogUtils.d( "获取全部app信息  当前手机盾APP需要更新")
            IOSAlertView.show(
                this,
                "提示",
                "您当前使用的E-port手机盾版本过低，请更新至最新版",
                null,
                "确定",
                null,
                null,
                object : IOSAlertView.OnDialogViewClickListener {
                    // Neither button continues the flow. Submit only shows a toast.
                    override fun onSubmit() {
                        ToastUtils.showShort("取消操作")
                    }
                    override fun onCancel() { }
                })
        } else {
            getPublicKey()
        }
    }else{
        // This branch only writes a log line. It does not post commitBack, unlike the missing-app
        // branch in getPublicKey.
        LogUtils.d( "获取全部app信息 "+"未找到手机盾")
    }
}
/**
 * 获取手机盾公钥
 */
fun Activity.getPublicKey(){
    val _intent = Intent("android.intent.action.GET_PUBLIC_KEY_ACTIVITY")
    // The check is repeated so that getPublicKey also works when it is called without
    // checkMobileShieldVersion.
    if (searchAppForAction()){
        //已安装手机盾应用；把后续操作放于权限允许的调用里，如果权限不允许则提示允许访问手机盾。
        getPermission(arrayOf("quatetix.permission.GET_PUBLIC_KEY_ACTIVITY","quatetix.permission.START_SIGN_ACTIVITY"),{
            // This CAS login user name is the same identity that startSign later feeds into SM2
            // and puts on the sign intent.
            _intent!!.putExtra("userId", CASInfoUtil.getInstance().casLoginUserName)
            startActivityForResult(_intent, 5001)
        },{
            toast("请允许访问手机盾")
            LiveEventBus.get("jsFun", String::class.java).post("commitBack('')")
        })
    }else{
        //未查询到手机盾应用，提示安装
        toast("请安装手机盾应用")
        LiveEventBus.get("jsFun", String::class.java).post("commitBack('')")
    }
}
/**
 * 获取接收到的手机盾公钥，生成签名数据并调起手机盾签名
 */
private fun Activity.startSign(data: Intent?){
    // GlobalScope is not bound to the Activity lifecycle. That is why the toast below has to
    // switch to the UI thread.
    GlobalScope.launch {
        val publicKey = data?.getStringExtra("publicKey");
        LogUtils.d("TEST startSign publicKey = ${publicKey}")
        // isNullOrEmpty covers null and "". isBlank adds keys made only of whitespace, such as "
        // ".
        if (publicKey.isNullOrEmpty() || publicKey.isBlank()) {
            // 协程线程中弹出Toast需回到主线程
            runOnUiThread { this@startSign.toastLong("请到手机盾app申请手机盾数字证书") }
            LiveEventBus.get("jsFun", String::class.java).post("commitBack('')")
        }else{
            val _signIntent = Intent("android.intent.action.START_SIGN_ACTIVITY")
            val userId = CASInfoUtil.getInstance().casLoginUserName.toByteArray()
            // The key arrives as Base64 text and is decoded to raw bytes here. preWithPublicKey's
            // output is Base64-encoded again so that it can travel as a string extra.
            val pKey = Base64.decode(publicKey, Base64.DEFAULT)
            // This local data shadows the Intent parameter. From here on it holds the form bytes.
            val data = X5Cookies.getInstance().formData.toByteArray()
            val sign = Base64.encode(SM2Utils.preWithPublicKey(userId, pKey, data), Base64.DEFAULT)
            _signIntent.putExtra("signData", String(sign))
            _signIntent.putExtra("userId", CASInfoUtil.getInstance().casLoginUserName)
            // The sign result returns through doActivityResult under code 5002.
            this@startSign.startActivityForResult(_signIntent, 5002)
        }
    }
}
/**
 * 处理手机盾返回结果
 */
fun Activity.doActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
    LogUtils.d("TEST doActivityResult requestCode = ${requestCode}")
    // resultCode is never checked, so a cancelled activity still reaches startSign or getSign.
    // Both treat null or missing extras as failure. Any other request code is ignored.
    when (requestCode) {
        5001 -> {
            startSign(data)
        }
        5002 -> {
            return getSign(data)
        }
    }
}
/**
 * 显示登录密码验证对话框，确认后发起签名
 */
fun Activity.showPwdDialog(data: Intent?){
    val mBuilder = AlertDialog.Builder(this)
    val mView = View.inflate(this, R.layout.widget_ios_alert_view, null);
    mBuilder.setView(mView)
    mBuilder.setCancelable(false)
    mBuilder.create()
    val mDialog = mBuilder.show()
    mDialog.window?.setBackgroundDrawable(null)

    val attributes = mDialog.window?.attributes
    attributes?.width = DensityUtil.dp2px(300f)
    mDialog.window?.attributes = attributes
    val tvTitle = mDialog.findViewById<TextView>(R.id.mTvTitle)
    val tvContent = mDialog.findViewById<TextView>(R.id.mTvContent)
//   手机盾密码输入
    val mEtPassWord = mDialog.findViewById<EditText>(R.id.mEtPassword)
//  设置禁止复制粘帖
    EditViewUtils.getInstance().disableCopyAndPaste(mEtPassWord)
    val vLine = mDialog.findViewById<View>(R.id.mViewLine)
    val tvCancel = mDialog.findViewById<TextView>(R.id.mTvCancel)
    val viewLine = mDialog.findViewById<View>(R.id.mIosDialogViewLine)
    val tvSubmit = mDialog.findViewById<TextView>(R.id.mTvSubmit)

    val textParams = tvTitle.layoutParams
    // A single left-aligned copy of the title's params is shared by both the title and the
    // content.
    val layoutParams = LinearLayout.LayoutParams(textParams);
    layoutParams.gravity = Gravity.LEFT;
    tvTitle.text = "验证"
    tvTitle.layoutParams = layoutParams
    tvContent.text = "请输入登录密码"
    tvContent.layoutParams = layoutParams
    mEtPassWord.visibility = View.VISIBLE
    vLine.visibility = View.VISIBLE
    tvCancel.text = "取消"
    tvSubmit.text = "确定"

    //点击确认按钮
    tvSubmit.setOnClickListener{
        // The dialog closes before the password check, so a failed check does not reopen it.
        if (mDialog != null && mDialog.isShowing) mDialog.dismiss()
        // Signs with the intent passed into the dialog once the server accepts the login password.
        BiometricVerifyUtil.checkPwd(this, mEtPassWord.text.toString(), object : BiometricVerifyUtil.OnCheckPwdCallBack {
            // startSign reads the "publicKey" extra, so data must carry the key.
            override fun onSuccess() = startSign(data)
            override fun onFail() = LiveEventBus.get("jsFun", String::class.java).post("commitBack('')")
            // Authentication failure reuses onFail, so it posts the same empty commitBack.
            override fun authenticationFailed() = onFail()
        })
    }
    //点击取消按钮
    tvCancel.setOnClickListener {
        if (mDialog != null && mDialog.isShowing) mDialog.dismiss()
        // Cancelling ends the flow with the same empty commitBack as any other failure.
        LiveEventBus.get("jsFun", String::class.java).post("commitBack('')")
    }

}

/**
 * 调用手机盾接口 API 获取手机盾返回签名
 */
private fun Activity.getSign(data: Intent?) {
    val signature = data?.getStringExtra("signature")//签名数据
    val msInfo = data?.getStringExtra("msInfo")//ms信息
    val certMsg = data?.getStringExtra("certMsg")//证书信息
    // All three extras must be non-empty. On success, JSON.toJSONString quotes and escapes each
    // value, so sig, info and cert become commitBack("sig","info","cert").
    if (signature.isNullOrEmpty() || msInfo.isNullOrEmpty() || certMsg.isNullOrEmpty()){
        // With a null data intent, msInfo is null and the toast shows the text "null".
        toastLong("" + msInfo)
        LiveEventBus.get("jsFun", String::class.java).post("commitBack('')")
    } else LiveEventBus.get("jsFun", String::class.java).post(
        "commitBack(${JSON.toJSONString(signature)},${JSON.toJSONString(msInfo)},${JSON.toJSONString(certMsg)})")
}
