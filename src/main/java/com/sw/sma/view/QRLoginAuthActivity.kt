/*
 * Asks a logged-in user to approve a PC-side login for the token held by the QRUtil singleton. On
 * each resume, onResume shows either a login prompt or the approve prompt. Approving calls
 * requestQRLogin, whose callbacks switch to the UI thread to show the result; after a success the
 * screen closes three seconds later.
 */
package com.sw.sma.view

import android.graphics.drawable.Drawable
import com.blankj.utilcode.util.ThreadUtils
import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.sw.sma.Utils.QRUtil
import kotlinx.android.synthetic.main.activity_qr_login_auth.*
import java.util.Timer
import java.util.TimerTask

class QRLoginAuthActivity : BaseActivity<BaseViewModel>() {

    /**
     * Holds the layout's original tip icon, captured on the first onResume, so it can be restored
     * after the warning icon has replaced it.
     */
    private var mDefaultTipsIcon: Drawable? = null


    override fun initViewModel(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initLayout(): Int {
        return R.layout.activity_qr_login_auth
    }

    override fun initLiveData() {
    }

    override fun initView() {
    }

    override fun onResume() {
        super.onResume()
        if (mDefaultTipsIcon == null) {
            mDefaultTipsIcon = mIvTips.drawable
        }
        //登录验证
        if (!CASInfoUtil.getInstance().isLogin) {
            mIvTips.setImageResource(R.drawable.icon_qr_login_auth_waring)
            mBtnSubmit.text = "去登录"
            mTvTips.text = "当前用户尚未登录 \n 请登录后再次操作"
            mBtnSubmit.setOnClickListener {
                VerifyAuthUtil.verifyLoginAuth(this, null)
            }
            // Returning here keeps the approve listener off while logged out; a resume after login
            // builds the approve prompt again.
            return
        }
        mIvTips.setImageDrawable(mDefaultTipsIcon)
        mBtnSubmit.text = "允许"
        mTvTips.text = "请确认是否允许PC端登录"
        mBtnSubmit.setOnClickListener {
            val mToken = QRUtil.getInstance().token
            // With a null or empty token there is nothing to approve, so the screen just closes.
            if (mToken.isNullOrEmpty()) {
                finish()
                return@setOnClickListener
            }
            QRUtil.getInstance()
                .requestQRLogin(mToken, {
                    ThreadUtils.runOnUiThread {
                        mIvTips.setImageResource(R.drawable.icon_qr_login_auth_success)
                        mTvTips.text = "PC端登录成功"
                        mBtnSubmit.text = "3秒后自动返回"
                        // The task runs on the Timer's own thread after 3000 ms; it cancels the
                        // timer so that thread ends, then finishes the activity.
                        val tm = Timer()
                        tm.schedule(object : TimerTask() {
                            override fun run() {
                                tm.cancel()
                                finish()
                            }
                        }, 3000)
                    }
                }, {
                    ThreadUtils.runOnUiThread {
                        mIvTips.setImageResource(R.drawable.icon_qr_login_auth_fail)
                        mTvTips.text = it
                        mBtnSubmit.text = "重试"
                        // The new listener only closes the screen.
                        mBtnSubmit.setOnClickListener {
                            finish()
                        }
                    }
                })
        }
    }

}
