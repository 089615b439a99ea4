/*
 * Shows the signed-in user's profile header and a menu of settings entries, and sends each tap to
 * another screen or to the login check. CASInfoUtil is the only source of login state. initView
 * reads it once when the view is built, and the "getUserInfo" observer reads it again each time
 * that event is posted, so both paths must keep the avatar, the two header layouts and the name in
 * the same states. Both paths call changeUserType to fill the role labels. openWebActivity opens a
 * web page directly when signed in, and otherwise routes through the login check first.
 */
package com.sw.sma.view

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseFragment
import com.welbera.base.util.SpUtils
import com.sw.cas.CASInfoUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.ClickUtil
import com.sw.sma.Utils.FingerprintUtil
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.Utils.QRUtil
import com.sw.sma.jPush.regJpush
import com.sw.sma.viewModel.MyViewModel
import com.privolin.config.Api
import com.pribelio.sw.http_util.cookies.CookieUtilsKt
import kotlinx.android.synthetic.main.fragment_my_info.*

class MyInfoFragment : BaseFragment<MyViewModel>() {
    override fun initLayout(): Int = R.layout.fragment_my_info

    override fun initViewModel(): Class<MyViewModel> = MyViewModel::class.java
    override fun onLeftClick(v: View?) {
    }

    override fun initLiveData() {
        // The observer is bound to this fragment's lifecycle, so events only update the views
        // while the fragment is active.
        LiveEventBus.get<Any?>("getUserInfo").observe(this, object : Observer<Any?> {
            override fun onChanged(t: Any?) {
                LogUtils.e("用户状态改变")
                if (CASInfoUtil.getInstance().isLogin()) {
                    mIvUserHeader.setImageResource(R.mipmap.icon_login_head)
                    mLayoutUserLogoutOK.visibility = View.GONE
                    mLayoutUserLoginOK.visibility = View.VISIBLE
                    mTvUserName.text = CASInfoUtil.getInstance().getUserName()
                    changeUserType()
                    activity?.let { it.regJpush(CASInfoUtil.getInstance().getCasLoginUserName()) }
                    // The stored "FP"/"ids" entry is cleared before fingerprint info is requested,
                    // so the request never starts from the previous account's saved value.
                    ObjectSaveToSP.setObjectToShare(context, "FP", "ids", null)
                    FingerprintUtil.getInstance().getFingerprintInfo(activity)
                } else {
                    // When logged out, 0 is posted on "setMsgBridge" before the header switches
                    // back to its logged-out layout.
                    LiveEventBus.get<Int>("setMsgBridge").post(0)
                    mIvUserHeader.setImageResource(R.drawable.icon_user_header)
                    mLayoutUserLogoutOK.visibility = View.VISIBLE
                    mLayoutUserLoginOK.visibility = View.GONE
                }
            }
        })
    }

    override fun initView() {
        // The spacer's height is set to the status bar height so the content starts below the
        // status bar. The cast throws if the fragment has no activity.
        mMyStatusBar.layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ImmersionBar.getStatusBarHeight(activity as Activity)
            )
        // The scale is read from preferences and defaults to 1.0, which leaves the icon sizes
        // unchanged.
        val fontScale: Float = SpUtils.getParam(activity, "fontScale", 1.0f) as Float
        changeImageSize(mIvUserHeader, fontScale)
        changeImageSize(my_info_image1, fontScale)
        changeImageSize(my_info_image2, fontScale)
        changeImageSize(my_info_image3, fontScale)
        changeImageSize(my_info_image4, fontScale)
        changeImageSize(my_info_image5, fontScale)
        // When signed in, this opens the account screen. When signed out, a fast repeat tap is
        // dropped, and otherwise the login check runs with no follow-up URL.
        mLayoutUser.setOnClickListener {
            if (CASInfoUtil.getInstance()
                    .isLogin()
            ) startActivity(UserAndSafeActivity::class.java)
            else if (ClickUtil.isFastClick()) return@setOnClickListener
            else {
                VerifyAuthUtil.verifyLoginAuth(activity, null)
            }
        }

        mLayoutQR.setOnClickListener {
            QRUtil.getInstance().startScan()
        }


        // This sets up the initial state only. Later login changes reach the views through the
        // "getUserInfo" observer.
        mLayoutUserLogoutOK.visibility = if (CASInfoUtil.getInstance().isLogin()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        mLayoutUserLoginOK.visibility = if (CASInfoUtil.getInstance().isLogin()) {
            View.VISIBLE
        } else {
            View.GONE
        }
        mIvUserHeader.setImageResource(
            if (CASInfoUtil.getInstance().isLogin()) {
                R.mipmap.icon_login_head
            } else {
                R.drawable.icon_user_header
            }
        )
        if (CASInfoUtil.getInstance().isLogin()) {
            mTvUserName.text = CASInfoUtil.getInstance().getUserName()

            changeUserType()
        }
        mLayoutAuth.setOnClickListener {
            if (!CASInfoUtil.getInstance().isLogin()) {
                // The real-name auth URL is handed to the login check so that the flow can
                // continue there after login.
                VerifyAuthUtil.verifyLoginAuth(activity, Api.getInstance().REAL_NAME_AUTH_URL)
            } else {
                ActivityUtils.startActivity(RealNameAuthActivity::class.java)
            }
        }
        mLayoutShare.setOnClickListener {
            startActivity(ShareAndRecommedActivity::class.java)
        }
        mLayoutSafe.setOnClickListener {
            startActivity(UserAndSafeActivity::class.java)
        }
        mLayoutRecommend.setOnClickListener {
            startActivity(RecommendAppActivity::class.java)
        }
        mLayoutFollow.setOnClickListener {
            startActivity(FollowActivity::class.java)
        }
        mLayoutAbout.setOnClickListener {
            startActivity(AboutSettingActivity::class.java)
        }
        mLayoutMessage.setOnClickListener {
            startActivity(MessageSettingActivity::class.java)
        }
        mLayoutCurrencySetting.setOnClickListener {
            startActivity(CurrencySettingActivity::class.java)
        }
        mLayoutFeedBack.setOnClickListener {
            // The top activity is passed in rather than this fragment's host activity.
            openWebActivity(ActivityUtils.getTopActivity(), Api.getInstance().FEEDBACK_URL)
        }
    }

    // This multiplies whatever size the layout params already hold, so each call compounds the
    // scale. For example, a width of 33 with a size of 1.1 gives 36.3, which toInt truncates to
    // 36.
    private fun changeImageSize(imageView: ImageView, size: Float) {
        imageView.layoutParams.width = (imageView.layoutParams.width * size).toInt()
        imageView.layoutParams.height = (imageView.layoutParams.height * size).toInt()
    }

    // Both branches build the same intent, carrying the URL under the "data" extra. The intent is
    // created from the X5Cookies app context, and the !! throws if that context is null. When
    // signed out, the intent is only built inside the callback given to verifyLoginAuth.
    private fun openWebActivity(from: Activity, url: String) {
        if (CASInfoUtil.getInstance().isLogin()) {
            val intent = Intent()
            intent.putExtra("data", url)
            intent.setClass(X5Cookies.getInstance().getAppContext()!!, WebActivity::class.java)
            ActivityUtils.startActivity(intent)
        } else {
            VerifyAuthUtil.verifyLoginAuth(ActivityUtils.getTopActivity(), url, true) {
                val intent = Intent()
                intent.putExtra("data", url)
                intent.setClass(X5Cookies.getInstance().getAppContext()!!, WebActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        }
    }

    // The visitor check runs first and returns early, so a visitor's user type is never examined.
    fun changeUserType() {
        if (CASInfoUtil.getInstance().isVisitor()) {
            mTvUserInfo.text = "游客"
            mTvUserInfoType.visibility = View.INVISIBLE
            return
        }
        // The codes map to labels as follows. "1" and "3" show the company name with an enterprise
        // admin or operator tag. "2" shows "personal user" with no tag. "900" shows the department
        // name. Any other code blanks the text.
        when (CASInfoUtil.getInstance().getUserType()) {
            "1" -> {
                mTvUserInfo.text = CASInfoUtil.getInstance().getUserCompany()
                mTvUserInfoType.visibility = View.VISIBLE
                mTvUserInfoType.text = "企业管理员"
            }
            "2" -> {
                mTvUserInfo.text = "个人用户"
                mTvUserInfoType.visibility = View.INVISIBLE
            }
            "3" -> {
                mTvUserInfo.text = CASInfoUtil.getInstance().getUserCompany()
                mTvUserInfoType.visibility = View.VISIBLE
                mTvUserInfoType.text = "企业操作员"
            }
            "900" -> {
                mTvUserInfo.text = CASInfoUtil.getInstance().getDepName()
                mTvUserInfoType.visibility = View.VISIBLE
                // This is a substring test. An op type of "2,8" contains "8" and gets the
                // department operator tag, while "2,5" gets the department admin tag.
                if (CASInfoUtil.getInstance().getOpType().contains("8")) mTvUserInfoType.text = "部门操作员"
                else mTvUserInfoType.text = "部门管理员"

            }
            else -> {
                mTvUserInfo.text = ""
                // INVISIBLE is used rather than GONE, so the tag keeps its space and the header
                // layout does not shift.
                mTvUserInfoType.visibility = View.INVISIBLE
            }
        }
    }
}
