package com.sw.sma.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.LogUtils
import com.welbera.base.base.BaseActivity
import com.sw.cas.BiometricVerifyUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.gesture.MyPatternLockerView
import com.sw.sma.gesture.OnPatternChangeListener
import com.sw.sma.gesture.RippleLockerHitCellView
import com.sw.sma.gesture.RippleLockerLinkedLineView
import com.sw.sma.gesture.RippleLockerNormalCellView
import com.sw.sma.viewModel.SafeSetViewModel

class GestureActivity : BaseActivity<SafeSetViewModel>() {
    private var isEditMode = false
    /**
     * Counts down in setErrorTips and is never reset in this class, so the limit covers the whole
     * life of the activity.
     */
    private var errorCount = 3
    private var lockList1 = StringBuffer()
    private var lockList2 = StringBuffer()

    private var linkName: String = ""
    private var originUrl: String = ""

    companion object {
        /**
         * Request code for startActivityForResult. The private setter stops callers from changing
         * it.
         */
        var CHECK_GESTURE = 500
            private set

        fun openActivity(
            activity: Activity,
            linkName: String?,
            originUrl: String?,
            isEditMode: Boolean
        ) {
            activity.startActivityForResult(Intent().apply {
                putExtra("linkName", linkName)
                putExtra("originUrl", originUrl)
                putExtra("isEditMode", isEditMode)
                // The intent is built on the application context from X5Cookies. The !! throws if
                // that context is null.
                setClass(X5Cookies.getInstance().appContext!!, GestureActivity::class.java)
            }, CHECK_GESTURE)
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_gesture
    }

    override fun initLiveData() {

    }

    override fun initView() {
        // When extras are missing or empty, linkName and originUrl stay "" and isEditMode stays
        // false, which means verify mode.
        if (intent.extras != null) {

            val linkName = intent.getStringExtra("linkName")
            val originUrl = intent.getStringExtra("originUrl")

            if (!linkName.isNullOrEmpty()) {
                this.linkName = linkName
            }
            if (!originUrl.isNullOrEmpty()) {
                this.originUrl = originUrl
            }

            isEditMode = intent.getBooleanExtra("isEditMode", false)
        }
        initLockView()

        findViewById<TextView>(R.id.mTvMiss).setOnClickListener {
            cleanAll()
        }

        // The reset link is shown only in edit mode, where cleanAll restarts the two-step entry.
        if (!isEditMode) {
            findViewById<TextView>(R.id.mTvMiss).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.mTvMiss).visibility = View.VISIBLE
        }
    }

    override fun initViewModel(): Class<SafeSetViewModel> {
        return SafeSetViewModel::class.java
    }

    fun initLockView() {
        findViewById<MyPatternLockerView>(R.id.mGestureLockView)
            .setLinkedLineView(RippleLockerLinkedLineView())
        findViewById<MyPatternLockerView>(R.id.mGestureLockView)
            .setNormalCellView(RippleLockerNormalCellView())
        findViewById<MyPatternLockerView>(R.id.mGestureLockView)
            .setHitCellView(RippleLockerHitCellView())

        findViewById<MyPatternLockerView>(R.id.mGestureLockView).setOnPatternChangedListener(object :
            OnPatternChangeListener {
            override fun onStart(view: MyPatternLockerView) {
                if (isEditMode) {
                    if (lockList1.isEmpty()) {
                        findViewById<TextView>(R.id.mTvTips).text = "请绘制手势密码"
                        findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#050F28"))
                    } else {
                        findViewById<TextView>(R.id.mTvTips).text = "请再次绘制手势密码"
                        findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#050F28"))
                    }
                } else {
                    // Each new drawing in verify mode only resets the tip and the error state of
                    // the view. errorCount stays as it is.
                    setErrorTips(false)
                    findViewById<MyPatternLockerView>(R.id.mGestureLockView).updateStatus(false)
                }
            }

            override fun onChange(view: MyPatternLockerView, hitIndexList: MutableList<Int>) {
            }

            override fun onComplete(view: MyPatternLockerView, hitIndexList: MutableList<Int>) {
                // Indices are joined with no separator, so the stored and checked pattern is a
                // plain digit string in draw order.
                val listStr = StringBuffer()
                for (list in hitIndexList) {
                    listStr.append(list)
                }

                if (isEditMode) {
                    // Length counts characters, not cells, so the four-cell minimum holds only
                    // while every index is one digit, e.g. [0, 4, 8, 5] gives "0485", length 4.
                    if (listStr.length < 4) {
                        findViewById<TextView>(R.id.mTvTips).text = "最低录入4位"
                        findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#FF0000"))

                        findViewById<MyPatternLockerView>(R.id.mGestureLockView).clearHitState()
                        return
                    }

                    // The first valid drawing becomes lockList1. Every later drawing only replaces
                    // lockList2, so after a mismatch the user redraws just the confirmation until
                    // cleanAll clears both.
                    if (lockList1.isEmpty()) {
                        lockList1.append(listStr)
                        findViewById<MyPatternLockerView>(R.id.mGestureLockView).clearHitState()

                        findViewById<TextView>(R.id.mTvTips).text = "请再次绘制手势密码"
                        findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#050F28"))
                    } else {
                        // Cleared before appending so each confirmation is compared on its own,
                        // not added to the previous attempt.
                        lockList2.delete(0, lockList2.length)
                        lockList2.append(listStr)
                        if (lockList1.toString() == lockList2.toString()) {
                            viewModel?.openBioGesture(lockList2.toString(), "",
                                {
                                    // Posted to the main thread because the view updates and
                                    // finish() must run there, whatever thread calls back.
                                    runOnUiThread {
                                        findViewById<TextView>(R.id.mTvTips).text = "录入成功，手势模式已开启"
                                        findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#050F28"))
                                        // Edit mode returns result code 400 with no data. Verify
                                        // mode returns RESULT_OK with location, linkName and originUrl.
                                        setResult(400)
                                        finish()
                                    }
                                },
                                {
                                    VerifyAuthUtil.verifyLoginAuth(this@GestureActivity, null)
                                }
                            )
                        } else {
                            findViewById<TextView>(R.id.mTvTips).text = "两次录入结果不一致，请重新录入"
                            findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#FF0000"))
                        }
                    }
                } else {
                    LogUtils.d("linkName = $linkName")
                    LogUtils.d("originUrl = $originUrl")
                    BiometricVerifyUtil.checkBio(
                        this@GestureActivity,
                        linkName,
                        originUrl,
                        BiometricVerifyUtil.BIOMETRIC_TYPE_GESTURE,
                        listStr.toString(),
                        object :
                            BiometricVerifyUtil.OnCheckBioInfoCallBack {
                            override fun onSuccess() {
                                runOnUiThread {
                                    // loginBio has set RESULT_OK with location, linkName and
                                    // originUrl, so the caller can continue to the link it asked for.
                                    finish()
                                }
                            }

                            override fun onFail() {
                                runOnUiThread {
                                    setErrorTips(true)
                                    findViewById<MyPatternLockerView>(R.id.mGestureLockView).updateStatus(
                                        true
                                    )
                                }
                            }
                        })
                }
            }

            override fun onClear(view: MyPatternLockerView) {
            }
        })
    }

    fun setErrorTips(isError: Boolean) {
        if (isError) {
            // With errorCount starting at 3, the first two failures show 2 and then 1 chances
            // left, and the third disables the lock view.
            if (errorCount > 1) {
                errorCount--
                findViewById<TextView>(R.id.mTvTips).text =
                    "输入错误，还有${errorCount} 次机会"
            } else {
                findViewById<TextView>(R.id.mTvTips).text = "错误次数过多，请使用账号密码登录"
                findViewById<MyPatternLockerView>(R.id.mGestureLockView).clearHitState()
                // Once disabled, the view is never enabled again here, so the activity must be
                // left and reopened to try again.
                findViewById<MyPatternLockerView>(R.id.mGestureLockView).isEnabled = false
            }
            findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#FF0000"))
        } else {
            findViewById<TextView>(R.id.mTvTips).text = "请绘制手势密码"
            findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#050F28"))
        }
    }

    fun showDialog() {
        IOSAlertView.show(
            this,
            null,
            "请使用其它方式登录，登录后前往“快捷登录设置“ 页面，重启手势登录。",
            "取消",
            "确定",
            null,
            null,
            object : IOSAlertView.OnDialogViewClickListener {
                override fun onCancel() {
                }

                // Only the confirm button closes the activity. Cancel leaves it open.
                override fun onSubmit() {
                    finish()
                }
            }
        )
    }

    private fun cleanAll() {
        lockList1.delete(0, lockList1.length)
        lockList2.delete(0, lockList2.length)
        findViewById<TextView>(R.id.mTvTips).text = "请绘制手势密码"
        findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#050F28"))
        findViewById<MyPatternLockerView>(R.id.mGestureLockView).clearHitState()
    }
}
