/*
 * Shows the logged-in user's certificate details and lets the user request an extension of that
 * certificate. initView fills the labels from the CASInfoUtil singleton and from the intent extras
 * "from" and "to". The click handler checks the "to" expiry time and starts the request through
 * PostModelUtils only when the certificate has not yet expired and expires within 90 days. The
 * reply comes back asynchronously as LiveEventBus events registered in initLiveData. Those
 * handlers close the loading dialog and show the outcome, setting RESULT_OK only on success.
 */
package com.sw.sma.view

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.welbera.base.util.SpUtils
import com.welbera.base.util.progress.Utils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.MyUtil
import com.sw.sma.Utils.PostModel.PostModelUtils
import java.text.SimpleDateFormat
import java.util.Date
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean

/**
 * The base class drives setup through the overrides below: initLayout supplies the layout,
 * initViewModel the view model class, and initView and initLiveData bind the screen.
 */
class MobileShieldYqActivity : BaseActivity<BaseViewModel>() {
  override fun initView() {
    // The stored string is looked up with the current login info and the key "2", and the possibly
    // null result is shown as-is in the number field.
    val ssdcertInfo: String? = BusinessLocalPublicUtils.getLocalMsString(
      this,
      CASInfoUtil.getInstance().loginInfo,
      "2"
    )
    findViewById<TextView>(R.id.shieldYqNoText).setText(ssdcertInfo)
    findViewById<TextView>(R.id.shieldYqUserNameText).setText(
      CASInfoUtil.getInstance().opName
    )
    // Each of the five document type codes sets its own type label and passes the document number
    // to getIdcard with a different index from 0 to 4. Any other code, or null, leaves both views
    // with whatever the layout holds.
    if ("01".equals(
        CASInfoUtil.getInstance().getiddoc_typecd()
      )
    ) {
      findViewById<TextView>(R.id.shieldYqUserIdCardNoType)
        .setText("身份证")
      findViewById<TextView>(R.id.shieldYqUserIdCardNoText)
        .setText(
          MyUtil.getInstance()
            .getIdcard(
              CASInfoUtil.getInstance().getiddoc_no(),
              0
            )
        )
    } else if ("06".equals(
        CASInfoUtil.getInstance().getiddoc_typecd()
      )
    ) {
      findViewById<TextView>(R.id.shieldYqUserIdCardNoType)
        .setText("护照")
      findViewById<TextView>(R.id.shieldYqUserIdCardNoText)
        .setText(
          MyUtil.getInstance()
            .getIdcard(
              CASInfoUtil.getInstance().getiddoc_no(),
              1
            )
        )
    } else if ("07".equals(
        CASInfoUtil.getInstance().getiddoc_typecd()
      )
    ) {
      findViewById<TextView>(R.id.shieldYqUserIdCardNoType)
        .setText("外国人居留证")
      findViewById<TextView>(R.id.shieldYqUserIdCardNoText)
        .setText(
          MyUtil.getInstance()
            .getIdcard(
              CASInfoUtil.getInstance().getiddoc_no(),
              2
            )
        )
    } else if ("08".equals(
        CASInfoUtil.getInstance().getiddoc_typecd()
      )
    ) {
      findViewById<TextView>(R.id.shieldYqUserIdCardNoType)
        .setText("港澳通行证")
      findViewById<TextView>(R.id.shieldYqUserIdCardNoText)
        .setText(
          MyUtil.getInstance()
            .getIdcard(
              CASInfoUtil.getInstance().getiddoc_no(),
              3
            )
        )
    } else if ("09".equals(
        CASInfoUtil.getInstance().getiddoc_typecd()
      )
    ) {
      findViewById<TextView>(R.id.shieldYqUserIdCardNoType)
        .setText("台湾通行证")
      findViewById<TextView>(R.id.shieldYqUserIdCardNoText)
        .setText(
          MyUtil.getInstance()
            .getIdcard(
              CASInfoUtil.getInstance().getiddoc_no(),
              4
            )
        )
    }
    // The caller must supply "to" in the yyyy-MM-dd HH:mm:ss form, because the click handler
    // parses that same extra to decide whether an extension is allowed.
    findViewById<TextView>(R.id.shieldYqYxqFromText)
      .setText(intent.getStringExtra("from"))
    findViewById<TextView>(R.id.shieldYqYxqToText)
      .setText(intent.getStringExtra("to"))
    // A userType without "900" shows the company name and a company role. Otherwise the department
    // name is shown.
    if (!CASInfoUtil.getInstance().userType.contains("900")) {
      findViewById<TextView>(R.id.shieldYqGsNameText)
        .setText(
          CASInfoUtil.getInstance().userCompany
        )
      findViewById<TextView>(R.id.apply_name_yq).setText("企业名称")
      if (CASInfoUtil.getInstance().accountType
          .contains("3")
      ) {
        findViewById<TextView>(R.id.shieldYqUserIdUserTypeText)
          .setText("企业操作员")
      } else {
        findViewById<TextView>(R.id.shieldYqUserIdUserTypeText)
          .setText("企业管理员")
      }
    } else {
      findViewById<TextView>(R.id.apply_name_yq).setText("部门名称")
      findViewById<TextView>(R.id.shieldYqGsNameText)
        .setText(CASInfoUtil.getInstance().depName)
      // "8" is tested first, so an opType containing both "8" and "6" is shown as an operator. An
      // opType with neither leaves the role text unchanged.
      if (CASInfoUtil.getInstance().opType.contains("8")) {
        findViewById<TextView>(R.id.shieldYqUserIdUserTypeText)
          .setText("部门操作员")
      } else if (CASInfoUtil.getInstance().opType.contains("6")) {
        findViewById<TextView>(R.id.shieldYqUserIdUserTypeText)
          .setText("部门管理员")
      }
    }
    // The stored font scale defaults to 1.0. Above 1.0 the button height is capped at 1.2 times
    // the layout height, so 100 becomes 120 whether the scale is 1.3 or 2.0. At or below 1.0 the
    // height is scaled directly, so 100 with 0.9 becomes 90.
    val scale = SpUtils.getParam(
      this,
      "fontScale",
      1.0f
    ) as Float
    if (scale > 1.0f) {
      val menu: TextView = findViewById(R.id.mobileShieldYqText)
      val params = menu.layoutParams
      params.height = (params.height * 1.2f).toInt()
    } else {
      val menu: TextView = findViewById(R.id.mobileShieldYqText)
      val params = menu.layoutParams
      params.height = (params.height * scale).toInt()
    }
    findViewById<TextView>(R.id.mobileShieldYqText)
      .setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
          val ssdcertInfo: String? =
            BusinessLocalPublicUtils.getLocalMsString(
              this@MobileShieldYqActivity,
              CASInfoUtil.getInstance().loginInfo,
              "2"
            )
          // A missing or empty expiry time shows only a service error dialog with no listener, so
          // the screen stays open.
          val expireTime = intent.getStringExtra("to")
          if (TextUtils.isEmpty(expireTime)) {
            DialogUtils.createSingleButtonDialog(
              this@MobileShieldYqActivity,
              "服务异常，请稍后重试",
              null
            ).show()
            return
          }
          val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
          val date = format.parse(expireTime)
          val now = Date()
          // The window is 90 × 24 × 60 × 60 × 1000 = 7,776,000,000 ms. An expiry 30 days ahead
          // sends the request. An expiry 120 days ahead gets the "status normal, no extension
          // needed" dialog, which closes the screen.
          if (date.time <= now.time) {
            DialogUtils.createSingleButtonDialog(
              this@MobileShieldYqActivity,
              "证书已过期！",
              object : View.OnClickListener {
                override fun onClick(v: View?) {
                  finish()
                }
              }).show()
          } else if (date.time - now.time <= 90L * 24 * 60 * 60 * 1000) {
            // The loading dialog stays up until the success, error or login-error event handler
            // dismisses it.
            Utils.getInstance().showLoadingDialog(this@MobileShieldYqActivity)
            // The request sends the document number, the united number and the fixed code "6". Its
            // outcome arrives only through the LiveEventBus events observed in initLiveData.
            PostModelUtils.getInstance(this@MobileShieldYqActivity)
              .updateCusCert(
                CASInfoUtil.getInstance().getiddoc_no(),
                CASInfoUtil.getInstance().getUNITED_NO(),
                "6"
              )
          } else {
            DialogUtils.createSingleButtonDialog(
              this@MobileShieldYqActivity,
              "您的证书状态正常，无须延期！",
              object : View.OnClickListener {
                override fun onClick(v: View?) {
                  finish()
                }
              }).show()
          }
        }
      })
  }

  override fun initViewModel(): Class<BaseViewModel> {
    return BaseViewModel::class.java
  }

  override fun initLayout(): Int? {
    return R.layout.activity_mobile_shield_apply_yq
  }

  override fun initLiveData() {
    LiveEventBus.get("showLoginError", String::class.java)
      .observe(this, Observer {
        // The event is ignored unless this activity is on top, so a screen further down the stack
        // does not show a duplicate dialog.
        if (ActivityUtils.getTopActivity() !is MobileShieldYqActivity) {
          return@Observer
        }
        showLoginError()
      })
    // Success closes the loading dialog. Confirming the dialog sets RESULT_OK before finishing, so
    // the calling screen can refresh.
    LiveEventBus.get("updateCusCertonCertSuccess", CUSCertResponseData::class.java)
      .observe(this, Observer { t: CUSCertResponseData?  ->
        Utils.getInstance().dismissLoadingDialog()
        DialogUtils
          .createSingleButtonDialog(this@MobileShieldYqActivity, "证书延期成功！", object : View.OnClickListener {
            override fun onClick(v: View?) {
              setResult(RESULT_OK)
              finish()
            }
          })
          .show()
      })
    // On failure the screen finishes without setting a result, so the caller sees the default
    // result.
    LiveEventBus
      .get("updateCusCertonCertError", CUSCertResponseData::class.java)
      .observe(this, Observer { t: CUSCertResponseData? ->
        Utils.getInstance().dismissLoadingDialog()
        DialogUtils
          .createSingleButtonDialog(this@MobileShieldYqActivity, "证书延期失败！", object : View.OnClickListener {
            override fun onClick(v: View?) {
              finish()
            }
          }).show()
      }
      )
  }

  /**
   * Closes any loading dialog opened by the click handler, then shows a dialog with no listener,
   * leaving the user on this screen to retry.
   */
  fun showLoginError() {
    Utils.getInstance().dismissLoadingDialog()
    DialogUtils
      .createSingleButtonDialog(this, "服务异常，请稍后重试", null)
      .show()
  }

  lateinit var certBaseDataBean: CertBaseDataBean

}
