/*
 * Shows the details and status of the locally held mobile-shield certificate and sends the user on
 * to the validity, cancellation, password and signing-setting screens. The certificate data comes
 * from a JSON extra in the launching intent, or from a query that getData starts, whose outcome
 * this class handles through its LiveEventBus observers. The lateinit certBaseDataBean is shared
 * by initHeadView and putCertInfo, and the navigation handlers check that it is set before using
 * it. Password recovery runs as a chain of events: revokeCert calls CASUtil.unbind, then
 * unbindSuccess starts the revoke, revokeCertonReqSuccess re-queries and closes biometrics, and
 * querymycertRefreshSuccess opens the apply screen.
 */
package com.sw.sma.view

import android.content.ClipData
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.StringUtils
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.welbera.base.util.SpUtils
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.cas.CASUtil
import com.sw.sma.R
import com.sw.sma.Utils.BiometricVerifyAddQjqUtil
import com.sw.sma.Utils.ClickUtil
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.MobileShieldError
import com.sw.sma.Utils.PostModel.PostModelUtils
import com.sw.sma.entity.CancelBindCardBean

import java.text.SimpleDateFormat
import java.util.Date

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean

class MobileShieldInfoActivity: BaseActivity<BaseViewModel>() {

    /**
     * Starts empty. It is filled from the intent extra or the CAS login info, used as the key for
     * BusinessLocalPublicUtils lookups, and passed to the revoke call and to child screens.
     */
    private var loginName: String = ""
    /**
     * Set either by parsing the intent extra or by the certBaseDataBeanSuccess event. Reading it
     * before either happens throws, so click handlers call certBaseDataBeanNotNull first.
     */
    private lateinit var certBaseDataBean: CertBaseDataBean
    /**
     * Holds the most recent unbind response, parsed in the unbindSuccess observer.
     */
    lateinit var cancelBindCardBean: CancelBindCardBean
    // 记录错误码
    private var failCode :Int = 0

    override fun initLayout(): Int = R.layout.activity_mobile_shield_apply_info

    override fun initViewModel(): Class<BaseViewModel> = BaseViewModel::class.java


    /**
     * Observers are registered before the intent extras are read, so they already exist when
     * getData at the end of this method starts a query.
     */
    override fun initLiveData(){
        LiveEventBus.get("certBaseDataBeanSuccess", CertBaseDataBean::class.java).observe(this, object :
            Observer<CertBaseDataBean> {
            override fun onChanged(certBaseDataBean: CertBaseDataBean) {
                // Each observer does nothing unless this activity is the top activity, so events
                // posted while a child screen is in front are ignored here.
                if(ActivityUtils.getTopActivity() !is MobileShieldInfoActivity){
                    return
                }
                // 证书管理信息查询成功
                this@MobileShieldInfoActivity.certBaseDataBean = certBaseDataBean

                // certBaseDataBean must be assigned first, because initHeadView reads its cert
                // fields.
                initHeadView()

                Utils.getInstance().dismissLoadingDialog()

            }
        })

        LiveEventBus.get("certBaseDataBeanError", String::class.java).observe(this, object :
            Observer<String?> {
            override fun onChanged(certBaseDataBean: String?) {
                if(ActivityUtils.getTopActivity() !is MobileShieldInfoActivity){
                    return
                }
                // 证书管理信息查询失败
                Utils.getInstance().dismissLoadingDialog()

                // The error payload is mapped to a message by MobileShieldError. A null payload
                // becomes the string "null" through toString.
                val errorMsg = MobileShieldError.getErrorMessage(certBaseDataBean.toString())
                DialogUtils.createSingleButtonDialog(this@MobileShieldInfoActivity, errorMsg, null).show()

            }
        })

        LiveEventBus.get("querymycertRefreshSuccess", String::class.java).observe(this, object :
            Observer<String?> {
            override fun onChanged(certBaseDataBean: String?) {
                if(ActivityUtils.getTopActivity() !is MobileShieldInfoActivity){
                    return
                }
                // 证书查询成功 同时返回了查询引擎和可用状态 获取到了结果 但此处是重新刷新。保持原有信息不变。 但跳转回申请页面
                Utils.getInstance().dismissLoadingDialog()

                // 跳转回申请页面
                startActivity(MobileShieldApplyActivity::class.java)
                // Finishing means Back from the apply screen does not return to the details of the
                // revoked certificate.
                finish()
            }
        })

        // Third step of password recovery, after the unbind and the revoke have succeeded. This
        // observer does not dismiss the loading dialog.
        LiveEventBus.get("revokeCertonReqSuccess", Any::class.java).observe(this, object :
            Observer<Any?> {
            override fun onChanged(s: Any?) {
                if(ActivityUtils.getTopActivity() !is MobileShieldInfoActivity){
                    return
                }
                // 注销成功  后续继续查询
                var lastLoginType =
                    SpUtils.getParam(this@MobileShieldInfoActivity, "lastLoginType", 0) as Int
                // A stored lastLoginType of 4 is reset to 0. Any other stored value is left
                // unchanged.
                if (lastLoginType == 4) {
                    SpUtils.setParam(
                        this@MobileShieldInfoActivity,
                        "lastLoginType",
                        0
                    )
                }
                // The id comes from the local store, keyed by loginName.
                var id = BusinessLocalPublicUtils.getId(this@MobileShieldInfoActivity, loginName);
                // 调用查询证书信息接口  同时 关闭所有的快捷登录设置。
                CASUtil.querymycertNoResult(id)

                // Face, fingerprint and gesture are each closed with empty callbacks, so their
                // individual outcomes are ignored.
                BiometricVerifyAddQjqUtil.closeBio(BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_FACE,{},{})
                BiometricVerifyAddQjqUtil.closeBio(BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_FINGERPRINT,{},{})
                BiometricVerifyAddQjqUtil.closeBio(BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_GESTURE,{},{})
            }
        })

        LiveEventBus.get("revokeCertonReqError", Any::class.java).observe(this, object :
            Observer<Any?> {
            override fun onChanged(s: Any?) {
                if(ActivityUtils.getTopActivity() !is MobileShieldInfoActivity){
                    return
                }
                // 注销失败
                Utils.getInstance().dismissLoadingDialog()
                DialogUtils.createSingleButtonDialog(this@MobileShieldInfoActivity, "证书注销失败！", null)
                    .show()
            }
        })

        // Unlike the certificate-query error at the top of this method, this lookup passes 1 as a
        // second argument to getErrorMessage.
        LiveEventBus.get("unbindFail", Int::class.java).observe(this, object :
            Observer<Int?> {
            override fun onChanged(code: Int?) {
                if(ActivityUtils.getTopActivity() !is MobileShieldInfoActivity){
                    return
                }
                // 解绑失败 解绑接口错误
                Utils.getInstance().dismissLoadingDialog()
                val errorMsg =
                    MobileShieldError.getErrorMessage(code.toString(), 1);
                DialogUtils.createSingleButtonDialog(this@MobileShieldInfoActivity, errorMsg, null)
                    .show()
            }
        })

        LiveEventBus.get("showLoginError", String::class.java).observe(this, object :
            Observer<String?>{
            override fun onChanged(t: String?) {
                if(ActivityUtils.getTopActivity() !is MobileShieldInfoActivity){
                    return
                }
                showLoginError()
            }


        })

        // Second step of password recovery. The payload is the unbind response as JSON, and an
        // empty payload is treated as a service failure.
        LiveEventBus.get("unbindSuccess", String::class.java).observe(this, object :
            Observer<String?>{
            override fun onChanged(t: String?) {
                if(ActivityUtils.getTopActivity() !is MobileShieldInfoActivity){
                    return
                }
                // 解绑成功
                if (StringUtils.isEmpty(t)) {
                    showLoginError()
                    return
                }
                cancelBindCardBean = Gson().fromJson(t, CancelBindCardBean::class.java);
                val code = cancelBindCardBean.getResultCode();
                // Both "0000" and "2005" continue to the revoke step. For example, "2005" proceeds
                // exactly like "0000". Any other code shows the server's message and stops the
                // chain.
                if(!code.equals("0000") && !code.equals("2005")){
                    // 解绑失败
                    Utils.getInstance().dismissLoadingDialog()
                    DialogUtils.createSingleButtonDialog(
                        this@MobileShieldInfoActivity,
                        cancelBindCardBean.getResultMessage(),
                        null
                    )
                        .show()
                    return
                }

                // 解绑成功  执行注销证书
                PostModelUtils.getInstance(this@MobileShieldInfoActivity).revokeCert(this@MobileShieldInfoActivity, loginName)
            }
        })

        // 获取传递过来的 LoginName
        if(intent.hasExtra("loginName")){
            // hasExtra checks only that the key is present. A present key with a null value throws
            // here.
            loginName = intent.getStringExtra("loginName") ?: throw NullPointerException()
        }

        // 如果 loginName 为空 则获取当前用户名
        if(StringUtils.isEmpty(loginName)){
            // Used when the extra is missing or empty.
            loginName = CASInfoUtil.getInstance().getLoginInfo()
        }

        // 204 and 205 select the frozen and lost states in initHeadView. The default 0 matches
        // neither.
        failCode = this.intent.getIntExtra("failCode",0)
        // Three cases fall back to a network query: the extra is absent, the extra is empty, or
        // parsing fails. Only a successful parse renders at once without a query.
        if(intent.hasExtra("certBaseDataBean")){
            var beanString = intent.getStringExtra("certBaseDataBean")?:throw NullPointerException()
            if(StringUtils.isEmpty(beanString)){
                getData()
            }else{
                try{
                    certBaseDataBean = JSONObject.parseObject(beanString, CertBaseDataBean::class.java);
                    initHeadView()
                }catch (e: Exception){
                    getData()
                }

            }
        }else{
            getData()
        }
    }

    /**
     * Shared generic failure dialog. It also clears any loading dialog that is showing.
     */
    fun showLoginError(){
        Utils.getInstance().dismissLoadingDialog()
        DialogUtils.createSingleButtonDialog(this, "服务异常，请稍后重试", null)
            .show()
    }

    override fun initView() {





        // Request code 1111 is matched in onActivityResult so the screen reloads after the
        // validity screen succeeds.
        findViewById<TextView>(R.id.shieldYqLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(ClickUtil.isFastClick()){
                    return
                }
                if(certBaseDataBeanNotNull()){
                    val intent = Intent(v!!.context, MobileShieldYqActivity::class.java)
                    putCertInfo(intent)
                    startActivityForResult(intent,1111)
                }
            }
        })
        findViewById<TextView>(R.id.shieldZxLayout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(ClickUtil.isFastClick()){
                    return
                }
                if(certBaseDataBeanNotNull()){
                    val intent = Intent(v!!.context, MobileShieldZxActivity::class.java)
                    putCertInfo(intent)
                    startActivity(intent)
                }
            }
        })

        findViewById<TextView>(R.id.shieldSetPwdText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(ClickUtil.isFastClick()){
                    return
                }
                if(certBaseDataBeanNotNull()){
                    // 跳转到设置密码页面
                    val intent =
                        Intent(v!!.context, MobileShieldSetPasswordActivity::class.java)
                    putCertInfo(intent)
                    startActivity(intent)
                }
            }
        })

        // This entry does not need the certificate, so it skips the certBaseDataBeanNotNull check
        // used by the other entries.
        findViewById<RelativeLayout>(R.id.shieldAddqjqText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(ClickUtil.isFastClick()){
                    return
                }
                // 跳转到秦加签设置页面
               startActivity(MobileShieldAddQjqActivity::class.java)
            }
        })

        // Cancel only closes the confirmation dialog. Confirm passes the dialog to revokeCert,
        // which closes it and starts the unbind, revoke and re-apply chain.
        findViewById<TextView>(R.id.shieldFindPwdText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(ClickUtil.isFastClick()){
                    return
                }
                // 执行注销证书后重新申请
                DialogUtils.createCancelableMsgDialog(this@MobileShieldInfoActivity,"找回密码时，将注销当前手机盾证书，并重新申请新证书，请确认是否找回？ ",DialogInterface.OnClickListener{ dialog,_->
                // 消除
                    dialog?.cancel()
                }
                ,DialogInterface.OnClickListener { dia, which ->
                    // 先解绑 再注销 最后重新申请
                    revokeCert(dia);
                }).show()
            }
        })

        // 用户类型包含 900 时隐藏秦加签设置
        var userType = CASInfoUtil.getInstance().getUserType()
        // This is a substring test. For example, a type of "1900" also hides the entry.
        // initHeadView uses the same test to choose between the department name and the company
        // name.
        if(userType.contains("900")){
            findViewById<RelativeLayout>(R.id.shieldAddqjqText).visibility = View.GONE
        }else{

            findViewById<RelativeLayout>(R.id.shieldAddqjqText).visibility = View.VISIBLE
        }
    }

    /**
     * Copies the cert fields and loginName into string extras. The caller must have confirmed that
     * certBaseDataBean is set.
     */
    fun putCertInfo(intent: Intent){
        intent.putExtra("country",certBaseDataBean.cert.country)
        intent.putExtra("from",certBaseDataBean.cert.from)
        intent.putExtra("hashAlg",certBaseDataBean.cert.hashAlg)
        intent.putExtra("issuer",certBaseDataBean.cert.issuer)
        intent.putExtra("pubKey",certBaseDataBean.cert.pubKey)
        intent.putExtra("seriealNum",certBaseDataBean.cert.seriealNum)
        intent.putExtra("signAlg",certBaseDataBean.cert.signAlg)
        intent.putExtra("to",certBaseDataBean.cert.to)
        intent.putExtra("version",certBaseDataBean.cert.version)
        intent.putExtra("user",certBaseDataBean.cert.user)
        intent.putExtra("loginName",loginName)
    }

    /**
     * The shield number shown here comes from the same local lookup, with key "2", that revokeCert
     * passes as the unbind id.
     */
    fun initHeadView(){
        // 手机盾编号 有效期 公司信息 使用者 证书状态
        var shieldNo = BusinessLocalPublicUtils.getLocalMsString(this, loginName, "2")

        findViewById<TextView>(R.id.shieldNo).setText(shieldNo)
        findViewById<TextView>(R.id.shieldFromText).setText(certBaseDataBean.cert.from)
        findViewById<TextView>(R.id.shieldToText).setText(certBaseDataBean.cert.to)
        if(!CASInfoUtil.getInstance().getUserType().contains("900")){
            // 公司名称
            findViewById<TextView>(R.id.shieldCompanyText).setText(CASInfoUtil.getInstance().getUserCompany())
        }else{
            findViewById<TextView>(R.id.shieldCompanyText).setText(CASInfoUtil.getInstance().getDepName())
        }
        // 使用者
        findViewById<TextView>(R.id.shieldSyz).setText(certBaseDataBean.cert.user)

        // The expiry date must match this pattern and is read in the device's default time zone. A
        // mismatch throws ParseException, which is caught only on the intent-extra path.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val to = sdf.parse(certBaseDataBean.cert.to)
        val current = Date()

        // Expiry takes precedence over failCode. A certificate that has expired shows as expired
        // even when failCode is 204 or 205.
        if(to.before(current)){
            // 过期
            findViewById<TextView>(R.id.zsStateTextInfo).setText("过期")
        }else{
            if(failCode == 204){
                // 冻结
                findViewById<TextView>(R.id.zsStateTextInfo).setText("冻结")
            }else if(failCode == 205){
                // 挂失
                findViewById<TextView>(R.id.zsStateTextInfo).setText("挂失")
            }else{
                // 判断与当前时间的时间差 如果时间差在90天内则认定为即将过期
                val difference = to.time - current.time

                // The threshold is 7,776,000,000 ms. The 90L keeps the product in Long, because
                // the Int limit is about 2.1e9. For example, a certificate expiring in 30 days has
                // a difference of 2,592,000,000 ms, which is under the threshold, so it shows as
                // about to expire.
                if (difference <= 90L * 24 * 60 * 60 * 1000) {
                    // 即将过期
                    findViewById<TextView>(R.id.zsStateTextInfo).setText("即将过期")
                } else {
                    // 正常
                    findViewById<TextView>(R.id.zsStateTextInfo).setText("正常")
                }

            }

        }

        // The listener is reassigned on every refresh. It copies whatever number the text view
        // currently shows.
        findViewById<TextView>(R.id.copy_mobile_shield).setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("text", findViewById<TextView>(R.id.shieldNo).text.toString())
            clipboard.setPrimaryClip(clip)
            ToastUtils.showShort("复制成功")
        }
    }

    /**
     * Returns immediately. In this class, the certBaseDataBean success and error observers are
     * what dismiss this loading dialog after a query.
     */
    fun getData() {
        Utils.getInstance().showLoadingDialog(this)
        PostModelUtils.getInstance(this).getCertInfo();
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * 先解绑手机盾
     */
    internal fun revokeCert(dialog: DialogInterface) {
        // The confirmation dialog is closed before loading starts, so the two dialogs never stack.
        // The unbind outcome is handled here by the unbindSuccess and unbindFail observers.
        dialog.cancel()

        Utils.getInstance().showLoadingDialog(this)
        var bindCardID = BusinessLocalPublicUtils.getLocalMsString(this, loginName, "2");
        CASUtil.unbind(bindCardID);
    }

    private fun certBaseDataBeanNotNull() : Boolean{
        // If the bean is not set, a dialog is shown whose button finishes the activity, and false
        // tells the caller not to navigate.
        if(!this::certBaseDataBean.isInitialized)
        {
            DialogUtils.createSingleButtonDialog(this, "证书信息获取失败！",
                View.OnClickListener {
                    finish()
                }
            ).show()

            return false
        }else{
            return true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful return from request 1111 re-queries. A cancelled return leaves the
        // current display unchanged.
        if(requestCode == 1111 && resultCode == RESULT_OK){
            // 有效期有更新则刷新数据
            getData();
        }
    }
}
