/*
 * Routes a scanned QR URL to the right screen, or shows a tip with a button that closes the
 * screen. openActivity passes the URL and the scan type as string extras, and onResume reads them
 * back and branches. Reverse scans are checked against two fixed prefixes and the isTest flag,
 * then handed to QRLoginTempActivity. Other scan types first need a CAS login, then open
 * WebActivity when the prefix is accepted.
 */
package com.sw.sma.view

import android.content.Intent
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.sw.sma.Utils.QRUtil
import com.privolin.config.Api
import kotlinx.android.synthetic.main.activity_qr_get_url.*

class QRGetUrlActivity : BaseActivity<BaseViewModel>() {
    // A RESULT_OK from any started activity closes this screen; other codes leave it open, and the
    // next onResume runs every check again.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d("QR onActivityResult requestCode $requestCode resultCode $resultCode")
        if (resultCode == RESULT_OK) {
            finish()
        }
    }

    override fun initViewModel(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.activity_qr_get_url
    }

    override fun initLiveData() {
    }

    override fun initView() {
    }

    // The routing is in onResume, so each return to the foreground checks the login state again,
    // for example after the login button's flow.
    override fun onResume() {
        super.onResume()
        // Both extras are required, and a missing one throws here; the type is compared by its
        // toString() form, as openActivity stores it.
        val mUrl = intent.getStringExtra("url")!!
        val mType = intent.getStringExtra("type")!!
        if (mType == QRUtil.Companion.Type.REVERSE_SCAN.toString()) {
            // The first prefix is refused on a test build and the second on a non-test build; any
            // other URL goes to QRLoginTempActivity without a login check.
            if (mUrl.startsWith("https://app.portal.example/zsdyckserver/qrcode/init") && Api.instance.isTest) {
                mIvTips.setImageResource(R.drawable.icon_qr_login_auth_fail)
                mTvTips.text = "当前二维码为正式版数据，无法使用测试版app访问。"
                mBtnSubmit.text = "确认"
                mBtnSubmit.visibility = View.VISIBLE
                mBtnSubmit.setOnClickListener {
                    finish()
                }
            } else if (mUrl.startsWith("https://apptest.portal.example/zsdyckserver/qrcode/init") && !Api.instance.isTest) {
                mIvTips.setImageResource(R.drawable.icon_qr_login_auth_fail)
                mTvTips.text = "不支持扫码该测试版二维码数据"
                mBtnSubmit.text = "确认"
                mBtnSubmit.visibility = View.VISIBLE
                mBtnSubmit.setOnClickListener {
                    finish()
                }
            } else {
                QRLoginTempActivity.openActivity(mUrl)
                finish()
            }
        } else {
            // The login button only starts the login check and does not finish, so this screen
            // stays open behind it.
            if (!CASInfoUtil.getInstance().isLogin) {
                mIvTips.setImageResource(R.drawable.icon_qr_login_auth_waring)
                mBtnSubmit.text = "去登录"
                mBtnSubmit.visibility = View.VISIBLE
                mTvTips.text = "当前用户尚未登录 \n 请登录后再次操作"
                mBtnSubmit.setOnClickListener {
                    VerifyAuthUtil.verifyLoginAuth(this, null)
                }
            } else {
                //sw server
                if (mUrl.startsWith("https://app.portal.example/zsdyckserver/qrcode/init")) {
                    if (Api.instance.isTest) {
                        mIvTips.setImageResource(R.drawable.icon_qr_login_auth_fail)
                        mTvTips.text = "当前二维码为正式版数据，无法使用测试版app访问。"
                        mBtnSubmit.text = "确认"
                        mBtnSubmit.visibility = View.VISIBLE
                        mBtnSubmit.setOnClickListener {
                            finish()
                        }
                    } else {
                        startActivity(Intent(this, WebActivity::class.java).putExtra("data", mUrl))
                        finish()
                    }
                } else if (mUrl.startsWith("${Api.instance.CAS_HOST}/zsdyckserver/qrcode/init")) {
                    if (!Api.instance.isTest) {
                        mIvTips.setImageResource(R.drawable.icon_qr_login_auth_fail)
                        mTvTips.text = "不支持扫码该测试版二维码数据"
                        mBtnSubmit.text = "确认"
                        mBtnSubmit.visibility = View.VISIBLE
                        mBtnSubmit.setOnClickListener {
                            finish()
                        }
                    } else {
                        startActivity(Intent(this, WebActivity::class.java).putExtra("data", mUrl))
                        finish()
                    }
                } else {
                    // No known prefix matched, so the URL is refused whatever the build type.
                    mIvTips.setImageResource(R.drawable.icon_qr_login_auth_fail)
                    mTvTips.text = "当前二维码内容不在本应用业务范围内，请更换二维码重新扫描。"
                    mBtnSubmit.text = "确认"
                    mBtnSubmit.visibility = View.VISIBLE
                    mBtnSubmit.setOnClickListener {
                        finish()
                    }
                }
            }
        }
    }

    companion object {
        /**
         * The current top activity serves as the intent's context.
         */
        fun openActivity(url: String, type: QRUtil.Companion.Type) {
            val intent = Intent()
            intent.setClass(ActivityUtils.getTopActivity(), QRGetUrlActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("type", type.toString())
            ActivityUtils.startActivity(intent)
        }
    }

}
