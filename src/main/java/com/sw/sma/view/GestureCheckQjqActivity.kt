/*
 * Checks a drawn gesture pattern against the one saved for the current user. On a match, it posts
 * the saved signing password on the "inputPwdSuccess" event bus channel and closes. Callers start
 * it through openActivity, which puts a link name, an origin url and an edit-mode flag into the
 * intent and starts it for a result with CHECK_GESTURE; initView reads those extras back and then
 * wires the lock view. The pattern listener drives everything else: onStart resets the tip, and
 * onComplete turns the hit cells into a string, rejects short patterns, compares the string and
 * counts failures through setErrorTips.
 */
package com.sw.sma.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View

import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.gesture.MyPatternLockerView
import com.sw.sma.gesture.OnPatternChangeListener
import com.sw.sma.gesture.RippleLockerHitCellView
import com.sw.sma.gesture.RippleLockerLinkedLineView
import com.sw.sma.gesture.RippleLockerNormalCellView
import com.sw.sma.viewModel.MoblieShieldAddQjqModel
import kotlinx.android.synthetic.main.activity_gesture.*

class GestureCheckQjqActivity : BaseActivity<MoblieShieldAddQjqModel>() {
    // Both stay empty strings unless the intent carries a non-empty extra of the same name.
    private var linkName: String? = ""
    private var originUrl: String? = ""
    // Counts down on each wrong pattern while above 1, and a wrong pattern at 1 disables the view.
    // Starting at 3, the tips read 2 chances, then 1, then the third miss locks the view.
    private var errorCount = 3
    // Chooses between the prompt-only tips and the verify-and-reset path in onStart, and whether
    // mTvMiss is shown.
    private var isEditMode = false

    // onStart tests lockList1 to pick its prompt; cleanAll empties both buffers.
    private var lockList1 = StringBuffer()
    private var lockList2 = StringBuffer()

    override fun initLayout() = R.layout.activity_gesture

    override fun initViewModel() = MoblieShieldAddQjqModel::class.java

    override fun initView() {
        intent.run {
            // With no extras at all, every field keeps its default, so isEditMode stays false.
            if (extras != null) {
                var linkName = getStringExtra("linkName")
                var originUrl = getStringExtra("originUrl")
                if (!linkName.isNullOrEmpty()) {
                    this@GestureCheckQjqActivity.linkName = linkName
                }
                if (!originUrl.isNullOrEmpty()) {
                    this@GestureCheckQjqActivity.originUrl = originUrl
                }
                isEditMode = getBooleanExtra("isEditMode", false)
            }
        }

        initLockView()
        mTvMiss.setOnClickListener {
            cleanAll()
        }

        if (isEditMode == false) {
            mTvMiss.visibility = View.GONE
        } else {
            mTvMiss.visibility = View.VISIBLE
        }
    }

    // Sets the three renderers before the listener; initView calls this before the user can draw.
    fun initLockView() {
        mGestureLockView.setLinkedLineView(RippleLockerLinkedLineView())
        mGestureLockView.setNormalCellView(RippleLockerNormalCellView())
        mGestureLockView.setHitCellView(RippleLockerHitCellView())
        mGestureLockView.setOnPatternChangedListener(object :
            OnPatternChangeListener {
            override fun onStart(view: MyPatternLockerView) {
//                如果是开启手势密码的情况
                if (isEditMode) {
                    //第一次或第二次输入
                    if (lockList1.isNullOrEmpty()) {
                        var tips = "请绘制手势密码"
                        mTvTips.text = tips
                        mTvTips.setTextColor(Color.parseColor("#050F28"))
                    } else {
                        var tips = "请再次绘制手势密码"
                        mTvTips.text = tips
                        mTvTips.setTextColor(Color.parseColor("#050F28"))
                    }
                } else {
                    // Every new drawing outside edit mode restores the neutral tip but leaves
                    // errorCount untouched.
                    setErrorTips(false)
                    mGestureLockView.updateStatus(false)
                }
            }

            override fun onComplete(view: MyPatternLockerView, hitIndexList: List<Int>) {
                // Once the view is disabled after too many misses, a finished pattern is only
                // cleared and never compared.
                if (!mGestureLockView.isEnabled) {
                    mGestureLockView.clearHitState()
                    return
                }
                // Cell indexes are joined with no separator, so hits [0, 3, 6, 7] become "0367"
                // and the length check counts characters.
                var sbPwd: StringBuffer? = StringBuffer()
                hitIndexList.run {
                    for (i in this) {
                        sbPwd?.append(i)
                    }
                }
                // A pattern under four characters is cleared and reported without using up an
                // attempt.
                if (sbPwd!!.length < 4) {
                    var tips = "最低4位"
                    mTvTips.text = tips
                    mTvTips.setTextColor(Color.parseColor("#FF0000"))
                    mGestureLockView.clearHitState();
                    return
                }
                // The saved pattern is looked up under the user name stored in "CAS_INFO", with
                // "GestureOpen" as the key.
                val userName = ObjectSaveToSP.getObjectFromShare(this@GestureCheckQjqActivity, "CAS_INFO", "UserName") as String
                val gesturePwd = ObjectSaveToSP.getObjectFromShare(
                    this@GestureCheckQjqActivity,
                    userName,
                    "GestureOpen"
                ) as String
                //手势密码与开启时存储的一致则回传签名密码并关闭页面

                if (gesturePwd == sbPwd.toString()) {
                    // The signing password is read under the CASInfoUtil login user name rather
                    // than the name used for the pattern lookup.
                    val signSdkPwd = ObjectSaveToSP.getObjectFromShare(
                        this@GestureCheckQjqActivity,
                        CASInfoUtil.getInstance().loginUserName, "signSdkPwd"
                    ) as String
                    LiveEventBus.get("inputPwdSuccess", String::class.java).post(signSdkPwd)
                    finish()
                } else {
                    // A wrong pattern is not cleared here, so the drawn path stays visible under
                    // the error tip.
                    setErrorTips(true)
                }
            }

            override fun onClear(view: MyPatternLockerView) {
            }

            override fun onChange(view: MyPatternLockerView, hitIndexList: List<Int>) {
            }
        })
    }

    /**
     * 相应错误提示和错误次数
     */
    fun setErrorTips(isError: Boolean) {
        // true decrements or locks, while false only restores the neutral prompt without touching
        // the count.
        if (isError) {
            if (errorCount > 1) {
                errorCount--
                var tips = "输入错误，还有${errorCount} 次机会"
                mTvTips.text = tips
            } else {
                var tips = "错误次数过多，请使用账号密码登录"
                mTvTips.text = tips
                mGestureLockView.clearHitState()
                // Nothing in this class sets isEnabled back to true, so the lock lasts for this
                // activity instance.
                mGestureLockView.isEnabled = false
            }
            mTvTips.setTextColor(Color.parseColor("#FF0000"))
        } else {
            var tips = "请绘制手势密码"
            mTvTips.text = tips
            mTvTips.setTextColor(Color.parseColor("#050F28"))
        }
    }

    override fun initLiveData() {
    }

    // Confirming the alert finishes the activity, and cancelling leaves it open.
    fun showDialog() {
        IOSAlertView.show(this@GestureCheckQjqActivity, null,
            "请使用其它方式登录，登录后前往“快捷加签设置“ 页面，重启手势登录。",
            "取消", "确定", null, null,
            object : IOSAlertView.OnDialogViewClickListener {
                override fun onSubmit() {
                    finish()
                }

                override fun onCancel() {
                }
            })
    }

    companion object {
        /**
         * The public getter lets callers match this request code, and the private setter keeps
         * them from changing it.
         */
        var CHECK_GESTURE = 500
            private set
        fun openActivity(
            activity: Activity,
            linkName: String?,
            originUrl: String?,
            isEditMode: Boolean
        ) {
            val intent = Intent()
            intent.putExtra("linkName", linkName)
            intent.putExtra("originUrl", originUrl)
            intent.putExtra("isEditMode", isEditMode)
            // The target class is resolved with the app context from X5Cookies, while the start
            // itself goes through the passed activity.
            intent.setClass(X5Cookies.getInstance().appContext!!, GestureCheckQjqActivity::class.java)
            activity.startActivityForResult(intent, CHECK_GESTURE)
        }
    }

    // Resets the buffers, tip and drawn path but not errorCount or isEnabled, so a locked view
    // stays locked.
    private fun cleanAll() {
        lockList1.delete(0, lockList1.length)
        lockList2.delete(0, lockList2.length)

        var tips = "请绘制手势密码"
        mTvTips.text = tips
        mTvTips.setTextColor(Color.parseColor("#050F28"))
        mGestureLockView.clearHitState()
    }
}
