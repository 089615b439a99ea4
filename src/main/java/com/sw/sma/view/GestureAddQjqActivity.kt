/*
 * Lets the user draw an unlock pattern on a pattern-lock view, either to set up a new gesture
 * (edit mode) or to hand a drawn pattern back to the caller for checking. Callers start it through
 * openActivity, which passes the mode and two strings as intent extras and waits for a result
 * under request code 500. In edit mode, the first drawing is buffered in lockList1 and the second
 * in lockList2. If they match, the pattern goes to the view model's openBioGesture, and the screen
 * finishes with result 400 once that succeeds. Otherwise, each completed drawing is returned at
 * once as the "result" extra with RESULT_OK.
 */
package com.sw.sma.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.welbera.base.base.BaseActivity
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.gesture.MyPatternLockerView
import com.sw.sma.gesture.OnPatternChangeListener
import com.sw.sma.gesture.RippleLockerHitCellView
import com.sw.sma.gesture.RippleLockerLinkedLineView
import com.sw.sma.gesture.RippleLockerNormalCellView
import com.sw.sma.viewModel.MoblieShieldAddQjqModel

class GestureAddQjqActivity : BaseActivity<MoblieShieldAddQjqModel>() {
    companion object {
        /**
         * Request code passed to startActivityForResult. The caller's onActivityResult sees this
         * value together with either 400 or RESULT_OK.
         */
        private var CHECK_GESTURE = 500

        fun getCHECK_GESTURE(): Int {
            return CHECK_GESTURE
        }

        /**
         * Builds an explicit intent against the application context from X5Cookies. It starts this
         * screen for a result, so the calling Activity receives the outcome.
         */
        fun openActivity(
            activity: Activity,
            linkName: String?,
            originUrl: String?,
            isEditMode: Boolean
        ) {
            val data = Intent()
            data.putExtra("linkName", linkName)
            data.putExtra("originUrl", originUrl)
            data.putExtra("isEditMode", isEditMode)
            data.setClass(X5Cookies.getInstance().appContext!!, GestureAddQjqActivity::class.java)
            activity.startActivityForResult(data, getCHECK_GESTURE())
        }
    }

    //是否是用来编辑手势
    private var isEditMode = false

    /**
     * Keeps its empty default when the matching extra is absent, null or empty, because initView
     * copies only non-empty values.
     */
    private var linkName = ""

    private var originUrl = ""

    /**
     * Remaining-attempt counter used only by setErrorTips. It starts at 3 and is never reset in
     * this class.
     */
    private var errorCount = 3

    /**
     * In edit mode, lockList1 holds the first accepted drawing and lockList2 the confirming
     * drawing. cleanAll empties both, which restarts the two-step setup.
     */
    private var lockList1 = StringBuffer()
    private var lockList2 = StringBuffer()

    override fun initLayout(): Int? {
        return R.layout.activity_gesture
    }

    override fun initViewModel(): Class<MoblieShieldAddQjqModel> {
        return MoblieShieldAddQjqModel::class.java
    }

    override fun initLiveData() {

    }

    override fun initView() {
        if (intent.extras != null) {
            val linkNameIn: String? = intent.getStringExtra("linkName")
            val originUrlIn: String? = intent.getStringExtra("originUrl")
            if (!linkNameIn.isNullOrEmpty()) {
                this.linkName = linkNameIn
            }
            if (!originUrlIn.isNullOrEmpty()) {
                this.originUrl = originUrlIn
            }
            isEditMode = intent.getBooleanExtra("isEditMode", false)
        }
        initLockView()
        // The "mTvMiss" button resets the setup, so it is shown only in edit mode.
        findViewById<TextView>(R.id.mTvMiss).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                cleanAll()
            }

        })
        if (!isEditMode){
            findViewById<TextView>(R.id.mTvMiss).visibility = View.GONE
        }else{
            findViewById<TextView>(R.id.mTvMiss).visibility = View.VISIBLE
        }
    }

    fun initLockView() {
        findViewById<MyPatternLockerView>(R.id.mGestureLockView).setLinkedLineView(RippleLockerLinkedLineView())
        findViewById<MyPatternLockerView>(R.id.mGestureLockView).setNormalCellView(RippleLockerNormalCellView())
        findViewById<MyPatternLockerView>(R.id.mGestureLockView).setHitCellView(RippleLockerHitCellView())
        findViewById<MyPatternLockerView>(R.id.mGestureLockView)
            .setOnPatternChangedListener(object : OnPatternChangeListener {
                // On touch-down in edit mode, the prompt depends on whether a first drawing is
                // already stored. In verify mode, the tip text and the lock view's status are
                // reset.
                override fun onStart(view: MyPatternLockerView) {
                    if (isEditMode){
                        if (lockList1.isEmpty()){
                            findViewById<TextView>(R.id.mTvTips).text =
                                "请绘制手势密码"
                            findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#050F28"))
                        }else{
                            findViewById<TextView>(R.id.mTvTips).text =
                                "请再次绘制手势密码"
                            findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#050F28"))
                        }
                    }else{
                        setErrorTips(false)
                        findViewById<MyPatternLockerView>(R.id.mGestureLockView).updateStatus(false)
                    }
                }

                override fun onChange(view: MyPatternLockerView, hitIndexList: List<Int>) {
                }

                override fun onClear(view: MyPatternLockerView) {
                }

                override fun onComplete(view: MyPatternLockerView, hitIndexList: List<Int>) {
                    // Turns the hit cell indices into one digit string, for example hits [0, 4, 8,
                    // 5] become "0485". This string is what gets compared, stored and returned.
                    val sb = StringBuffer()
                    for (i in hitIndexList) {
                        sb.append(i)
                    }
                    if (isEditMode) {
                        // The minimum is checked on the string length. Hits [0, 3, 6] give "036",
                        // which has length 3, so the drawing is rejected and the hit state is
                        // cleared.
                        if (sb.length < 4) {
                            findViewById<TextView>(R.id.mTvTips).text = "最低录入4位"
                            findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#FF0000"))
                            findViewById<MyPatternLockerView>(R.id.mGestureLockView).clearHitState()
                        } else {
                            // An empty lockList1 means this is the first drawing. Store it and ask
                            // for a confirming drawing.
                            if (lockList1.isEmpty()) {
                                lockList1.append(sb)
                                findViewById<MyPatternLockerView>(R.id.mGestureLockView).clearHitState()
                                findViewById<TextView>(R.id.mTvTips).text =
                                    "请再次绘制手势密码"
                                findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#050F28"))
                            } else {
                                // lockList2 is cleared before appending so that after a mismatch,
                                // each retry compares only the newest drawing against the kept
                                // first one.
                                lockList2.delete(0, lockList2.length)
                                lockList2.append(sb)
                                if (lockList1.toString() == lockList2.toString()) {
                                    // Sends the confirmed pattern with an empty second argument.
                                    // The success callback switches to the UI thread before
                                    // touching views, sets result 400 and finishes.
                                    viewModel?.openBioGesture(lockList2.toString(), "", {
                                        runOnUiThread {
                                            findViewById<TextView>(R.id.mTvTips).text =
                                                "录入成功，手势模式已开启"
                                            findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#050F28"))

                                            setResult(400)
                                            finish()
                                        }

                                    }, {
                                        // On the failure callback, login verification is delegated
                                        // to VerifyAuthUtil with this Activity.
                                        VerifyAuthUtil.verifyLoginAuth(this@GestureAddQjqActivity, null)
                                    })
                                } else {
                                    findViewById<TextView>(R.id.mTvTips).text =
                                        "两次录入结果不一致，请重新录入"
                                    findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#FF0000"))
                                }
                            }
                        }
                    }else{
                        // Verify mode does no checking here. The drawn string is returned to the
                        // caller as the "result" extra and the screen closes.
                        this@GestureAddQjqActivity.runOnUiThread {
                            val dataIntent = Intent()
                            dataIntent.putExtra("result", sb.toString())
                            setResult(Activity.RESULT_OK, dataIntent)
                            finish()
                        }
                    }

                }

            })
    }

    /**
     * With isError false, this restores the default prompt. With isError true, it counts down the
     * remaining attempts and, once they run out, shows a final message and disables the lock view.
     */
    fun setErrorTips(isError: Boolean) {
        if (isError) {
            // Starting from 3, the first error leaves 2 and the second leaves 1. On the third
            // error the count is not above 1, so the view is cleared and disabled instead.
            if (errorCount > 1) {
                errorCount--
                findViewById<TextView>(R.id.mTvTips).text = "输入错误，还有" + errorCount + " 次机会"
            } else {
                findViewById<TextView>(R.id.mTvTips).text = "错误次数过多，请使用账号密码登录"
                findViewById<MyPatternLockerView>(R.id.mGestureLockView).clearHitState()
                findViewById<MyPatternLockerView>(R.id.mGestureLockView).setEnabled(false)
            }
            findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#FF0000"))
        } else {
            findViewById<TextView>(R.id.mTvTips).text = "请绘制手势密码"
            findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#050F28"))
        }
    }

    /**
     * Shows a two-button alert. Confirming finishes the Activity, while cancelling leaves the
     * screen as it is.
     */
    fun showDialog() {
        IOSAlertView.show(
            this, null,
            "请使用其它方式登录，登录后前往“快捷加签设置“ 页面，重启手势登录。", "取消", "确定",
            null, null,
            object : IOSAlertView.OnDialogViewClickListener {
                override fun onSubmit() {
                    finish()
                }

                override fun onCancel() {
                }
            }
        )
    }

    /**
     * 清空
     */
    private fun cleanAll() {

        // Emptying both buffers returns edit mode to the first-drawing step, because onStart and
        // onComplete test lockList1.isEmpty().
        lockList1.delete(0, lockList1.length)
        lockList2.delete(0, lockList2.length)
        findViewById<TextView>(R.id.mTvTips).text = "请绘制手势密码"
        findViewById<TextView>(R.id.mTvTips).setTextColor(Color.parseColor("#050F28"))
        findViewById<MyPatternLockerView>(R.id.mGestureLockView).clearHitState()
    }
}
