/*
 * Runs a PIN-based phone-certificate ("mobile shield") login for this screen. initView reads four
 * intent extras and stops with a closing dialog if any is empty. Otherwise it wires the password
 * field and calls CASUtil.requestLoginFormParams. Tapping login stores the PIN in pin and calls
 * getSignData, which obtains the read-phone-state permission and then reads PostModelUtils'
 * publicKey. From there the flow moves through LiveEventBus events: public key, then SM3 digest,
 * then sign with pin, then DER encode, then Base64, ending in CASUtil.loginByShield with the
 * stored extras. Each error event or null step dismisses the loading dialog and shows a message.
 */
package com.sw.sma.view

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.sw.cas.CASInfoUtil
import com.sw.cas.CASUtil
import com.sw.sma.R
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.MobileShieldError
import com.sw.sma.Utils.PermissionUtils
import com.sw.sma.Utils.PostModel.PostModelUtils
import com.sw.sma.viewModel.LoginViewModel
import kotlinx.android.synthetic.main.activity_mobile_shield_login.*
import java.util.regex.Pattern

class MobileShieldLoginActivity : BaseActivity<LoginViewModel>() {
    /**
     * Set only in the login click handler and read later by the public-key observer, so it must be
     * assigned before getSignData starts the chain.
     */
    var pin = ""
    /**
     * This field and the next three are filled from the intent in initView and forwarded unchanged
     * to CASUtil.loginByShield.
     */
    var msString = ""
    var seriealNum = ""
    var linkName = ""
    var originUrl = ""

    override fun initLayout(): Int {
        return R.layout.activity_mobile_shield_login
    }

    override fun initViewModel(): Class<LoginViewModel> {
        return LoginViewModel::class.java
    }

    /**
     * Observers are bound to this activity's lifecycle; each success handler feeds the next step,
     * and each error handler shows a single-button dialog.
     */
    override fun initLiveData() {
        LiveEventBus.get("getPublicKeyonSuccess", String::class.java).observe(this,
            Observer { publickKey ->
                val publicKeyBytes =
                    Base64.decode(publickKey.toByteArray(), Base64.NO_WRAP)
                // The random string's bytes are Base64-decoded, and the result is digested
                // together with the decoded public key.
                val message = CASUtil.getRandom().toByteArray()
                val base64Message = Base64.decode(message, Base64.NO_WRAP)
                val sm3Msg = PostModelUtils.getInstance(this@MobileShieldLoginActivity)
                    .SM3DataWithPublicKey(publicKeyBytes, base64Message)
                // A null digest ends the chain here: the loading dialog is dismissed and no
                // signing is attempted.
                if (sm3Msg == null) {
                    Utils.getInstance().dismissLoadingDialog()
                    DialogUtils.createSingleButtonDialog(
                        this@MobileShieldLoginActivity,
                        "SM3DataWithPublicKey失败！", null
                    ).show()
                    return@Observer
                }
                // The signing result comes back through the signonSuccess or signonError events
                // below.
                PostModelUtils.getInstance(this@MobileShieldLoginActivity).sign(pin, sm3Msg)
            })
        LiveEventBus.get("getPublicKeyonError", String::class.java).observe(this,
            Observer { code ->
                Utils.getInstance().dismissLoadingDialog()
                // The error code is turned into a string key for MobileShieldError's message
                // lookup.
                val msg = MobileShieldError.getErrorMessage("$code")
                DialogUtils.createSingleButtonDialog(this@MobileShieldLoginActivity, msg, null).show()
            })
        LiveEventBus.get("signonSuccess", String::class.java).observe(this,
            Observer { base64Str ->
                val signDataBytes = Base64.decode(base64Str, Base64.NO_WRAP)
                val derEncode = PostModelUtils.getInstance(this@MobileShieldLoginActivity)
                    .DEREncodeSM2Signature(signDataBytes)
                if (derEncode == null) {
                    Utils.getInstance().dismissLoadingDialog()
                    DialogUtils.createSingleButtonDialog(
                        this@MobileShieldLoginActivity,
                        "DEREncodeSM2Signature失败！", null
                    ).show()
                    return@Observer
                }
                // The DER bytes are re-encoded as Base64 without line wraps and turned into the
                // String that loginByShield takes.
                val base64DERSign: ByteArray =
                    Base64.encode(derEncode, Base64.NO_WRAP)
                val signedData = String(base64DERSign)
                // The loading dialog is not dismissed in this observer.
                CASUtil.loginByShield(
                    this@MobileShieldLoginActivity, linkName,
                    msString, seriealNum, signedData, pin, originUrl
                )
            })
        LiveEventBus.get("signonError", String::class.java).observe(this,
            Observer { code ->
                Utils.getInstance().dismissLoadingDialog()
                val msg = MobileShieldError.getErrorMessage("$code")
                DialogUtils.createSingleButtonDialog(this@MobileShieldLoginActivity, msg, null).show()
            })
    }

    /**
     * 删除换行符
     */
    fun replaceStr(myString: String?): String? {
        val p = Pattern.compile("(\r\n|\r|\n|\n\r)")
        val m = p.matcher(myString)
        var ls_after: String? = null
        // Returns null when the input has no line break; otherwise returns the input with every
        // match removed, e.g. "a\r\nb" gives "ab", while "ab" gives null.
        if (m.find()) {
            ls_after = m.replaceAll("") //将换行符替换为空字符串
        }
        return ls_after
    }

    override fun initView() {

        // The !! operator throws if an extra is absent; a present but empty value is caught by the
        // checks below.
        msString = intent.getStringExtra("msString")!!
        seriealNum = intent.getStringExtra("seriealNum")!!
        linkName = intent.getStringExtra("linkName")!!
        originUrl = intent.getStringExtra("originUrl")!!
        // Each failed check shows a dialog whose button finishes the activity, and the return
        // skips all view wiring and the form-params request.
        if (TextUtils.isEmpty(msString)) {
            DialogUtils.createSingleButtonDialog(this, "缺少msString!",
                View.OnClickListener { finish() }
            ).show()
            return
        }
        if (TextUtils.isEmpty(seriealNum)) {
            DialogUtils.createSingleButtonDialog(this, "缺少seriealNum!",
                View.OnClickListener { finish() }
            ).show()
            return
        }
        if (TextUtils.isEmpty(linkName)) {
            DialogUtils.createSingleButtonDialog(this, "缺少linkName!",
                View.OnClickListener { finish() }
            ).show()
            return
        }
        if (TextUtils.isEmpty(originUrl)) {
            DialogUtils.createSingleButtonDialog(this, "缺少originUrl!",
                View.OnClickListener { finish() }).show()
            return
        }

        text_username.text = "用户名 " + CASInfoUtil.getInstance().getUserName()
        text_mscode.text = "手机盾号 $msString"

        // Clearing the field also refreshes the button state and hides the clear icon through
        // setLoginText.
        mIvInputClean.setOnClickListener {
            mobileShieldPassword.setText("")
            setLoginText()
        }
        // Password recovery is not offered here; the dialog's button closes this screen.
        mobileShieldForgetPwd.setOnClickListener {
            DialogUtils.createSingleButtonDialog(
                it.context, "请使用用户名密码登录,后进入手机盾证书进行密码找回!",
                View.OnClickListener { finish() }
            ).show()
        }


        mobileShieldPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Keeps the login button and clear icon in step with every edit.
                setLoginText()
            }
        })
        mobileShieldLogin.setOnClickListener {
            // An empty password shows a prompt and does not start signing.
            if (TextUtils.isEmpty(mobileShieldPassword.text.toString())) {
                DialogUtils.createSingleButtonDialog(this, "请输入手机盾密码！", null).show()
                return@setOnClickListener
            }
            pin = mobileShieldPassword.text.toString()
            getSignData()
        }
        // Reached only when all four extras are non-empty.
        CASUtil.requestLoginFormParams(linkName, this)
    }

    fun getSignData() {
        // The loading dialog is dismissed by the observers' error paths or a permission denial.
        Utils.getInstance().showLoadingDialog(this)
        PermissionUtils.getInstance().getReadPhoneStatePermission(object : PermissionUtils.PermissionInterface {
            override fun fail() {
                Utils.getInstance().dismissLoadingDialog()
                ToastUtils.showShort("需要文件读写权限")
            }

            // The value read here is discarded; the flow continues only in the
            // getPublicKeyonSuccess and getPublicKeyonError observers.
            override fun success() {
                PostModelUtils.getInstance(this@MobileShieldLoginActivity).publicKey
            }
        })
    }

    /**
     *  是否可以登录
     */
    fun setLoginText() {
        // A non-empty password enables the button at full opacity; an empty one disables it and
        // fades it to 0.3.
        if (mobileShieldPassword.text.isNotEmpty()) {
            mobileShieldLogin.isEnabled = true
            mobileShieldLogin.alpha = 1.0f
        } else {
            mobileShieldLogin.isEnabled = false
            mobileShieldLogin.alpha = 0.3f
        }
        // The clear icon is visible only while there is text to clear.
        if (mobileShieldPassword.text.isNotEmpty()) {
            mIvInputClean.visibility = View.VISIBLE
        } else {
            mIvInputClean.visibility = View.GONE
        }
    }
}
