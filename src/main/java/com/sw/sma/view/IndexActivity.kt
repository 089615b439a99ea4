/*
 * Hosts the app's five-tab home screen and links the pages shown in its fragments to native
 * features. initView builds the tab pager. initLiveData subscribes to LiveEventBus channels: a
 * page's request arrives on a named channel, the activity does login, permission, file, image,
 * crypto or signing work, and it answers by posting a JavaScript call string to "jsFun", which
 * goes to the channel of the fragment on the current tab. Results from the camera, the galleries,
 * the file chooser and the login screen are matched by request code in onActivityResult and turned
 * into JSON replies the same way. Multi-step flows keep their state in fields, such as
 * selectInputData, hash and pin for signing, or isJumpMobileShield, which makes onResume re-run
 * the local-certificate check.
 */
package com.sw.sma.view

import android.Manifest.permission.INTERNET
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.READ_PHONE_STATE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2

import cn.jpush.android.api.JPushInterface

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AdaptScreenUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ClickUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.donkingliang.imageselector.utils.ImageSelector
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.jeremyliao.liveeventbus.utils.AppUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.welbera.base.base.BaseActivity
import com.welbera.base.ktExt.getPermission
import com.welbera.base.ktExt.toastLong
import com.welbera.base.util.SpUtils
import com.welbera.base.util.progress.Utils
import com.sw.cas.CASInfoUtil
import com.sw.cas.CASUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.ClickUtil
import com.sw.sma.Utils.ContentUriUtil
import com.sw.sma.Utils.DeviceInfoUtil
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.FileUtil
import com.sw.sma.Utils.FullscreenDialog
import com.sw.sma.Utils.HttpDownloader
import com.sw.sma.Utils.ImageUtil
import com.sw.sma.Utils.MobileShieldError
import com.sw.sma.Utils.MyUtil
import com.sw.sma.Utils.PermissionUtils
import com.sw.sma.Utils.PostModel.PostModelUtils
import com.sw.sma.Utils.UserUtil
import com.sw.sma.Utils.doActivityResult
import com.sw.sma.adapter.ViewPager2Adapter
import com.sw.sma.entity.JPushExtraResult
import com.sw.sma.entity.PreviewFileResultBean
import com.sw.sma.entity.QuerymycertBean
import com.sw.sma.jPush.regJpush
import com.sw.sma.javaScriptInterFace.WebJavaScriptInterFace
import com.sw.sma.javaScriptInterFace.WebViewBus
import com.sw.sma.viewModel.MyMsgViewModel
import com.privolin.config.Api
import com.pribelio.sw.http_util.cookies.CookieUtilsKt
import com.pribelio.sw.http_util.http.X5OKHttpUtil

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean

/**
 * The class is its own CoroutineScope, so launch inside it runs on Dispatchers.IO as a child of
 * job. job is created only at the end of initLiveData.
 */
class IndexActivity : BaseActivity<MyMsgViewModel>(), CoroutineScope {


    /**
     * currentItem of this pager chooses the fragment channel for jsFun and loadURL and the
     * back-key target. It stays null until initView assigns it, and a null currentItem matches
     * none of the numbered branches.
     */
    var viewPager: ViewPager2? = null
    var mDialog: AlertDialog? = null
    /**
     * Holds the fragments in tab order 0 to 4. onKeyDown casts by index and jumpHomePage checks
     * bounds against its size, so its order and count must match the adapter and the tab text and
     * icon tables.
     */
    val list: MutableList<Fragment> = ArrayList()
    var adapter: ViewPager2Adapter? = null
    var indexFragemt: IndexFragment? = null
    /**
     * Set before leaving for a certificate apply or status page. onResume then re-runs
     * setMobileShield once and clears the flag.
     */
    var isJumpMobileShield = false
    var getPermission = false
    /**
     * Set by inputPwdSuccess. Both PIN-check success handlers reuse it to sign.
     */
    var pin = ""
    /**
     * Digest from SM3DataWithPublicKey over selectInputData. When it is null, the digest-failure
     * dialog appears instead of the PIN dialog.
     */
    var hash: ByteArray? = null
    /**
     * The certBaseDataBeanSuccess handler sends this value to the page, together with the
     * certificate serial and uuid, in whatever state it holds when that handler runs.
     */
    var signDataBase64 = ""
    var uuid = ""
    var dialog: FullscreenDialog? = null
    /**
     * Set when a signature reply is sent. The next message on jsFun_IndexFragment clears it.
     */
    var isSign = false
    /**
     * The inData of the last mobileShieldSign request. Its bytes are what gets hashed for signing.
     */
    var selectInputData = ""
    /**
     * Lets onPageSelected skip homeLog for the first selection only.
     */
    var isFirst = true
    /**
     * Filter for openFileChoose and FileUtil.toByteFile. Any value containing a semicolon opens
     * the chooser for all types.
     */
    var fileType = ""
    /**
     * Passed to FileUtil.toByteFile and shown in the too-large toast as a megabyte figure.
     */
    var fileSize = -1
    var fileCount = -1
    /**
     * Passed unchanged to FileUtil.toByteFile for each picked file.
     */
    var hasContent = false
    /**
     * Request code that onActivityResult returns on at once, without handling it.
     */
    val PERMISSION_APP_RUN = 10001

    override fun initLayout(): Int? = R.layout.activity_index

    override fun initViewModel(): Class<MyMsgViewModel>? {
        return MyMsgViewModel::class.java
    }

    /**
     * Registers every bus observer with this activity as lifecycle owner. The job for coroutines
     * is created last, so launch and onDestroy both depend on this method having run.
     */
    override fun initLiveData() {

        LogUtils.d("屏幕高度 =  ${ScreenUtils.getScreenHeight()}px 屏幕宽度 =  ${ScreenUtils.getScreenWidth()}px  px2dp = 高度 ${AdaptScreenUtils.pt2Px(ScreenUtils.getScreenHeight().toFloat())} 宽度 ${AdaptScreenUtils.pt2Px(ScreenUtils.getScreenWidth().toFloat())}")
        //接收要登录的通知
        LiveEventBus.get<Any>("toLogin")
            .observe(this,
                { type ->
                    //清除coockie
                    CookieUtilsKt.clearCookie(this)
                    //要重新验证App服务
                    LiveEventBus.get<Any>("reLoadService").post("")
                    //去登录
                    VerifyAuthUtil.verifyLoginAuth(this@IndexActivity, null)
                })
        //接收登录状态改变的通知
        LiveEventBus.get<Any>("getUserInfo")
            .observe(this@IndexActivity, Observer<Any> { })
        // 退出登录
        LiveEventBus.get("logoutOK", String::class.java)
            .observe(this@IndexActivity,
                { msg ->
                    X5Cookies.getInstance().clearAll()
                    // isLogin is cleared before getUserInfo is posted, so listeners reacting to
                    // that event already see the logged-out state.
                    CASInfoUtil.getInstance().setIsLogin(false)
                    //登录状态改变时间通知
                    LiveEventBus.get<Any>("getUserInfo").post("")
                    JPushInterface.clearAllNotifications(this)
                    Utils.getInstance().dismissLoadingDialog()
                    // Returns to tab 0 without a scroll animation, after the loading dialog has
                    // been closed.
                    viewPager?.setCurrentItem(0, false)
                    LiveEventBus.get<Any>("reLoadService").post("") //要重新验证App服务
                })
        //来自网页的js方法
        LiveEventBus.get("jsFun", String::class.java).observe(this@IndexActivity,
            { jsfun ->
                when (viewPager?.currentItem) {
                    // Forwards the call string to the channel of the fragment on the current tab.
                    // Tab 4 and a null pager have no branch, so the call is dropped there.
                    0 -> LiveEventBus.get("jsFun_IndexFragment", String::class.java).post(jsfun)
                    1 -> LiveEventBus.get("jsFun_EnterpriseFragment", String::class.java).post(jsfun)
                    2 -> LiveEventBus.get("jsFun_PersonalFragment", String::class.java).post(jsfun)
                    3 -> LiveEventBus.get("jsFun_FinanceFragment", String::class.java).post(jsfun)
                }
            })

        // The page's local-certificate check goes through setMobileShield. That method first
        // requires login, a bound card and an accepted account type.
        LiveEventBus.get("checkLocalCert", String::class.java).observe(this@IndexActivity,
            {
                setMobileShield()
            })


        LiveEventBus.get("changeTextSize", String::class.java).observe(this@IndexActivity, {
            resources

            //重建Activity
            recreate()
        })
        //获取签章证书
        //querymycert成功
        LiveEventBus.get("querymycertSuccess", String::class.java).observe(this@IndexActivity,
            { msg ->
                querymycertBean = Gson().fromJson(msg, QuerymycertBean::class.java)
                failCode = querymycertBean.failCode.toInt()

                // Acts only while this activity is on top. A result arriving while another screen
                // is shown changes nothing, and the loading dialog stays open.
                if (ActivityUtils.getTopActivity() is IndexActivity) {
                    //隐藏对话框
                    Utils.getInstance().dismissLoadingDialog()
                    // 101 starts the apply flow; 201 to 203 open the status page with the code as
                    // an extra. For 204, 205 or any other value, only the loading dialog is
                    // closed.
                    if (failCode == 101) {
                        //该账号尚未申请手机盾证书，请申请手机盾证书
                        //说明没有手机盾证书显示申请手机盾证书对话框
                        gotoMobileShieldApply()
                    } else if (failCode == 201 || failCode == 202 || failCode == 203) {
                        //已申请，审核中，或审核拒绝
                        isJumpMobileShield = true
                        // isJumpMobileShield is set first, so returning from the status page
                        // re-runs setMobileShield in onResume.
                        var intent = Intent(IndexActivity@ this, MobileShieldApplyStateActivity::class.java)
                        intent.putExtra("failCode", failCode)
                        startActivity(intent)
                    } else if (failCode == 204 || failCode == 205) {
                    }
                }
            })
        //申请手机盾证书js接口 jumpMobileShield()
        LiveEventBus.get("jumpMobileShield", String::class.java).observe(this@IndexActivity, {
            // The checks run in order: a bound card, then the account type, then the certificate
            // query. The first failure shows a dialog and stops.
            if (TextUtils.isEmpty(CASInfoUtil.getInstance().cards)) {
                DialogUtils.createSingleButtonDialog(
                    this,
                    "该账号尚未绑定IC卡，请绑定IC卡后申请手机盾证书！",
                    null
                ).show()
                return@observe
            }
            val accountType = CASInfoUtil.getInstance().accountType
            // Only the trimmed account types 3 and 900 get past this block. For example, " 3 "
            // passes, while "1" or an empty value gets the operator-only dialog.
            if (TextUtils.isEmpty(accountType) || accountType.trim() != "3") {
                if (TextUtils.isEmpty(accountType)) {
                    DialogUtils.createSingleButtonDialog(
                        this,
                        "当前仅支持操作员账户申请！", null
                    ).show()
                    return@observe
                }
                if (accountType.trim() != "900") {
                    DialogUtils.createSingleButtonDialog(
                        this,
                        "当前仅支持操作员账户申请！", null
                    ).show()
                    return@observe
                }
            }
            Utils.getInstance().showLoadingDialog(this@IndexActivity)
            // The login info is turned into an id for querymycert. The answer arrives on
            // querymycertSuccess, which closes the loading dialog shown above.
            val id = BusinessLocalPublicUtils.getId(this, CASInfoUtil.getInstance().loginInfo)
            CASUtil.querymycert(id)

        })
        // Every message meant for the index fragment clears isSign, so the flag set by a signature
        // reply lasts until the next index-fragment call.
        LiveEventBus.get("jsFun_IndexFragment", String::class.java).observe(this@IndexActivity,
            { jsfun ->
                if (isSign) {
                    jsfun.toString()
                }
                isSign = false
            }
        )

        //接收网页消息
        LiveEventBus.get("loadURL", String::class.java).observe(this@IndexActivity,
            { url ->
                //同步cookie
                X5OKHttpUtil.syncCookie()
                // Cookies are synced before the URL is forwarded, and the forward is delayed by
                // 1000 ms. Tab 4 has no branch, so URLs arriving while it is shown are dropped.
                when (viewPager?.currentItem) {
                    0 -> LiveEventBus.get("loadURL_IndexFragment", String::class.java)
                        .postDelay(url, 1000)
                    1 -> LiveEventBus.get("loadURL_EnterpriseFragment", String::class.java)
                        .postDelay(url, 1000)
                    2 -> LiveEventBus.get("loadURL_PersonalFragment", String::class.java)
                        .postDelay(url, 1000)
                    3 -> LiveEventBus.get("loadURL_FinanceFragment", String::class.java)
                        .postDelay(url, 1000)
                }
            }
        )

        // The zhiwenCheck channel is handled by BiometricPromptObserver, given this activity.
        LiveEventBus.get("zhiwenCheck", String::class.java)
            .observe(this@IndexActivity, BiometricPromptObserver(this))

        //接收到打开消息通知
        LiveEventBus.get("jumpMessage", String::class.java).observe(this@IndexActivity, {
            // A logged-in user goes to the message list. Otherwise login starts, unless ClickUtil
            // reports a fast repeated tap.
            if (CASInfoUtil.getInstance().isLogin) {
                ActivityUtils.startActivity(MyMsgListActivity::class.java)
            } else {
                //去登录
                if (!ClickUtil.isFastClick()) {
                    VerifyAuthUtil.verifyLoginAuth(this@IndexActivity, null)
                }
            }
        })
        LiveEventBus.get<Any>("setMsgBridge")
            .observe(this@IndexActivity, Observer<Any?> { type ->
                val bottomLayout = findViewById<TabLayout>(R.id.mTabLayout).getTabAt(1)
                val layoutView = bottomLayout?.customView
                val mTvBadge = layoutView?.findViewById<TextView>(R.id.mTvBadge)
                // The payload is expected to be an Int count. Any other payload, such as the
                // string "5", fails the cast and counts as 0, so the page gets getNotMessage(0); a
                // payload of 5 gives getNotMessage(5).
                var t = 0
                try {
                    t = type as Int
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (t > 0) {
                    //通知jssdk
                    LiveEventBus.get("jsFun", String::class.java).post("getNotMessage($t)")
                } else {
                        //通知jssdk
                        LiveEventBus.get("jsFun", String::class.java).post("getNotMessage(0)")
                }

            })


        LiveEventBus.get("hidenTabBar", String::class.java).observe(this@IndexActivity, Observer<String> {
            LogUtils.i("hidenTabBar = $it")
            // Applies only on tabs 0 to 3. The exact string "false" shows the tab bar and its
            // divider line; any other value, such as "true", hides both.
            if (viewPager?.currentItem == 0 || viewPager?.currentItem == 1 || viewPager?.currentItem == 2 || viewPager?.currentItem == 3) {
                findViewById<TabLayout>(R.id.mTabLayout)?.visibility = when (it) {
                    "false" -> View.VISIBLE
                    else -> View.GONE
                }

                findViewById<View>(R.id.mViewLine)?.visibility = when (it) {
                    "false" -> View.VISIBLE
                    else -> View.GONE
                }
            }

        })


        //跳转手机盾签章
        LiveEventBus.get("mobileShieldSign", String::class.java)
            .observeSticky(this@IndexActivity, Observer<String?> { it ->
                if (CASInfoUtil.getInstance().isLogin) {
                    // The request is observed sticky, so one posted before this observer attached
                    // is still delivered. Its JSON inData is kept for hashing, and an empty inData
                    // stops the flow here.
                    selectInputData = JSONObject.parseObject(it).getString("inData")
                    if ("" != JSONObject.parseObject(it).getString("inData")) {
                        // The signing chain: getSignData fetches the public key.
                        // getPublicKeyonQjqSuccess hashes inData with it and opens the PIN dialog.
                        // inputPwdSuccess checks the PIN, the PIN-check success handlers sign
                        // hash, and certBaseDataBeanSuccess sends the result to the page.
                        getSignData()
                    }
                } else {
                    toastLong("请先登录App")
                }
            })

        //处理通知
        LiveEventBus.get("openNotification", JPushExtraResult::class.java).observeSticky(this@IndexActivity,
            Observer<JPushExtraResult?> { result ->
                if (CASInfoUtil.getInstance().isLogin) {
                    ActivityUtils.startActivity(MyMsgListActivity::class.java)
                } else {
                    //去登录
                    if (!ClickUtil.isFastClick()) {
                        VerifyAuthUtil.verifyLoginAuth(this@IndexActivity, null)
                    }
                }

            })

        //获取消息数量
        LiveEventBus.get<Any>("getMessageCount")
            .observe(this@IndexActivity, Observer<Any?> { type ->
                if (CASInfoUtil.getInstance().isLogin) {
                    // Only a logged-in user refreshes the service, system and re-login message
                    // data. The unread count follows from the msgList observer at the end of this
                    // method.
                    viewModel?.getServiceMsgList(
                        this, {}, false
                    )
                    viewModel?.getServiceSysMsgList(this)
                    viewModel?.reLoginMsg(this)
                }

            })

        LiveEventBus.get("jumpMenuMore", String::class.java).observe(this, Observer<String> {
            LogUtils.d("jumpMenuMore ->")
            // Switches to tab 1 with no animation, then asks for the service state to be reloaded.
            viewPager!!.setCurrentItem(1, false)
            //重新加载服务状态
            LiveEventBus.get<Any>("reLoadService").post("")
        })
        LiveEventBus.get("jumpHomePage", Int::class.java).observe(this, Observer<Int> {
            /*进入that tab*/
            LogUtils.d("jumpHomePage ->${it}")
            // Indexes outside 0 to list.size - 1, which is 0 to 4 with five tabs, are ignored. For
            // example, 5 or -1 does nothing.
            if (it <= list.size - 1 && it >= 0)
                viewPager!!.setCurrentItem(it, false)
        })
        LiveEventBus.get("getPublicKeyonQjqSuccess", String::class.java).observe(this, Observer<String> {
            // The payload is the Base64 public key. Its decoded bytes are hashed together with the
            // bytes of selectInputData to give hash.
            hash =
                PostModelUtils.getInstance(this).SM3DataWithPublicKey(
                    Base64.decode(
                        it.toByteArray(),
                        Base64.DEFAULT
                    ),
                    selectInputData.toByteArray()
                )
            hash?.let {
                //隐藏对话框
                Utils.getInstance().dismissLoadingDialog()
                // The PIN dialog is given viewModel. The entered PIN arrives on inputPwdSuccess.
                dialog = DialogUtils.createSingleDialog(
                    IndexActivity@ this, "手机盾加签",
                    "为了保证数据安全,请输入企业手机盾密码进行加签", viewModel
                )
                dialog?.show()
            } ?: kotlin.run {
                //隐藏对话框
                Utils.getInstance().dismissLoadingDialog()
                val error = "数据摘要计算失败"
                DialogUtils.createSingleButtonDialog(
                    IndexActivity@ this, error,
                    null
                ).show()
            }
        })

        LiveEventBus.get("getPublicKeyonQjqError", String::class.java).observe(this, Observer<String> {

            //隐藏对话框
            Utils.getInstance().dismissLoadingDialog()
            // MobileShieldError turns the error payload into the dialog text. Both PIN-check error
            // channels below follow the same close-then-show pattern.
            val error = MobileShieldError.getErrorMessage(it.toString())
            DialogUtils.createSingleButtonDialog(
                IndexActivity@ this, error,
                null
            ).show()
        })

        LiveEventBus.get("inputPwdSuccess", String::class.java).observe(this, Observer<String> {
            pin = it
            // Only a six-character PIN goes on: the dialog closes and the PIN is checked. Shorter
            // or longer input leaves the dialog open, although pin already holds that input.
            if ((pin.length) == 6) {
                dialog?.dismiss()
                PostModelUtils.getInstance(this).checkPinIndex(pin)
            }
        })
        LiveEventBus.get("checkPinIndexSuccess", String::class.java).observe(this, Observer<String> {

            // Signs with the stored pin. checkPinIndexSuccess leads to signIndex and
            // checkPinonSuccess to sign, so hash must still be the digest computed for the current
            // request.
            PostModelUtils.getInstance(this)
                .signIndex(pin, hash)
        })

        LiveEventBus.get("checkPinIndexError", String::class.java).observe(this, Observer<String> {

            //隐藏对话框
            Utils.getInstance().dismissLoadingDialog()
            val error = MobileShieldError.getErrorMessage(it.toString())
            DialogUtils.createSingleButtonDialog(
                IndexActivity@ this, error,
                null
            ).show()
        })

        LiveEventBus.get("checkPinonSuccess", String::class.java).observe(this, Observer<String> {

            PostModelUtils.getInstance(this)
                .sign(pin, hash)
        })

        LiveEventBus.get("checkPinonError", String::class.java).observe(this, Observer<String> {
            //隐藏对话框
            Utils.getInstance().dismissLoadingDialog()
            val error = MobileShieldError.getErrorMessage(it.toString())
            DialogUtils.createSingleButtonDialog(
                IndexActivity@ this, error,
                null
            ).show()
        })

        // signIndexonSuccess is handled by SignatureObserver, given this activity.
        LiveEventBus.get("signIndexonSuccess", String::class.java).observe(this, SignatureObserver(this))
        LiveEventBus.get<Any>("certBaseDataBeanSuccess").observe(this, Observer<Any?> { certBean ->
            if (ActivityUtils.getTopActivity() is IndexActivity) {
                //隐藏对话框
                Utils.getInstance().dismissLoadingDialog()
                // Runs only while this activity is on top. The payload must be a CertBaseDataBean,
                // because the cast has no fallback.
                val certSn = (certBean as CertBaseDataBean).cert.seriealNum
                isSign = true
                // defaultSignatureWay picks the reply form. True sends
                // signatureData('sig','sn','uuid'). False sends signatureDataResult with a JSON
                // object whose data array is [sig, sn, uuid].
                if (WebJavaScriptInterFace.defaultSignatureWay) {
                    LiveEventBus.get("jsFun", String::class.java)
                        .post("signatureData('${signDataBase64}','${certSn}','${uuid}')")
                } else {
                    val jsonObject = JSONObject()
                    jsonObject["code"] = "0"
                    jsonObject["msg"] = "请求成功"
                    jsonObject["data"] = arrayListOf(signDataBase64, certSn, uuid)
                    LogUtils.e("jsonObject: " + jsonObject.toJSONString())
                    LiveEventBus.get("jsFun", String::class.java)
                        .post("signatureDataResult('${jsonObject.toJSONString()}')")
                }

                // Setting the flag back to true means the JSON form serves a single reply, unless
                // the flag is set to false again before the next one.
                WebJavaScriptInterFace.defaultSignatureWay = true
            }
        })

        // The two Js certificate channels go to CertExpiryObserver and LocalCertNoneObserver,
        // which are used as they are rather than built with this activity.
        LiveEventBus.get<Any>("certBaseDataBeanJsSuccess")
            .observe(this@IndexActivity, CertExpiryObserver)

        LiveEventBus.get("certBaseDataBeanJsError", String::class.java)
            .observe(this@IndexActivity, LocalCertNoneObserver)


        // getAppType, getLocation and getFileContent are each handled by their own observer class.
        // The last two are given this activity.
        LiveEventBus.get("getAppType", String::class.java).observe(this@IndexActivity, AppTypeObserver)

        LiveEventBus.get("getLocation", String::class.java)
            .observe(this@IndexActivity, LocationObserver(this))

        LiveEventBus.get("getFileContent", String::class.java)
            .observe(this@IndexActivity, FileContentObserver(this))
        // Replies with the device id, model, app version and OS version. If the package lookup
        // throws, appVersion is sent as an empty string.
        LiveEventBus.get("getDeviceInfo", String::class.java).observe(this, Observer<String> {
            var versionName = ""
            try {
                val packageManager: PackageManager = applicationContext.packageManager
                val packageInfo: PackageInfo = packageManager.getPackageInfo(
                    packageName, 0
                )
                versionName = packageInfo.versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val isHarmonyOs = DeviceInfoUtil.isHarmonyOs()
            val jsonObject = JSONObject()
            jsonObject.fluentPut("code", "0")
                .fluentPut("msg", "请求成功")
                .fluentPut("data", JSONObject().apply {
                    put("deviceId", DeviceInfoUtil.getAndroidId(applicationContext))
                    put("deviceModel", Build.MODEL)
                    put("appVersion", versionName)
                    // deviceVersion joins the OS name and version with no separator. For example,
                    // Android release 13 gives Android13.
                    if (isHarmonyOs) {
                        put(
                            "deviceVersion",
                            "HarmonyOs" + DeviceInfoUtil.getHarmonyVersion()
                        )
                    } else {
                        put(
                            "deviceVersion",
                            "Android" + Build.VERSION.RELEASE
                        )
                    }
                })

            LiveEventBus.get("jsFun", String::class.java).post(
                "getDeviceInfoResult('" + JSONObject.toJSONString(jsonObject) + "')"
            )

        })
        LiveEventBus.get("previewFile", String::class.java).observe(this@IndexActivity, {
            // The page sends JSON with url, fileName and type. The saved name is fileName.type;
            // for example, report and pdf give report.pdf.
            val `object` = JSON.parseObject(it)
            val url = `object`.getString("url")
            val fileName = `object`.getString("fileName")
            val type = `object`.getString("type")
            downloadPdf(url, fileName, type)
        })

        LiveEventBus.get("previewFileResult", PreviewFileResultBean::class.java)
            .observe(this@IndexActivity, {
                //隐藏对话框
                Utils.getInstance().dismissLoadingDialog()
                // The page is told code and msg in every case. Only code "0" opens the saved file
                // at FileUtil.SDPATH plus its name.
                val code = it.code
                val jsonObject = JSONObject()
                jsonObject["code"] = code
                jsonObject["msg"] = it.msg
                LiveEventBus.get("jsFun", String::class.java).post(
                    "previewFile('${JSONObject.toJSONString(jsonObject)}')"
                )
                when (code) {
                    "0" -> {
                        openFileIntent(FileUtil.SDPATH + it.fileName)
                    }
                }

            })


        LiveEventBus.get("SM4SymEnDecrypt", String::class.java)
            .observe(this@IndexActivity, Observer {
                // Requests are handled only while this activity is on top. Every missing or
                // malformed field answers 020011 and stops. The checks go in order: mode, model,
                // iv when model is not 0, data, then a key of exactly 16 characters.
                if (ActivityUtils.getTopActivity() is IndexActivity) {
                    if (it.isEmpty()) {
                        resultSm4("020011", "请求参数错误", null)
                        return@Observer
                    } else {
                        val jsonObject = JSONObject.parseObject(it)
                        if (!jsonObject.containsKey("mode")) {
                            resultSm4("020011", "请求参数错误", null)
                            return@Observer
                        }

                        if (!jsonObject.containsKey("model")) {
                            resultSm4("020011", "请求参数错误", null)
                            return@Observer
                        }

                        // A nonzero model needs an iv of exactly 16 characters. Model 0 sends null
                        // as the iv below.
                        if (jsonObject.getIntValue("model") != 0) {
                            if (!jsonObject.containsKey("iv")
                                || jsonObject.getString("iv").length != 16
                            ) {
                                resultSm4("020011", "请求参数错误", null)
                                return@Observer
                            }
                        }

                        if (!jsonObject.containsKey("data")) {
                            resultSm4("020011", "请求参数错误", null)
                            return@Observer
                        }

                        if (!jsonObject.containsKey("key")
                            || jsonObject.getString("key").length != 16
                        ) {
                            resultSm4("020011", "请求参数错误", null)
                            return@Observer
                        }

                        // The crypto result comes back on resultSm4, which answers the page with
                        // code 0 while this activity is on top.
                        PostModelUtils.getInstance(this)
                            .SM4SymEnDecrypt(
                                jsonObject.getIntValue("mode"),
                                jsonObject.getIntValue("model"),
                                jsonObject.getString("data"),
                                jsonObject.getString("key"),
                                if (jsonObject.getIntValue("model") == 0) null else jsonObject.getString("iv")
                            )
                    }
                }
            })
        LiveEventBus.get("resultSm4", String::class.java)
            .observe(this@IndexActivity, Observer {
                if (ActivityUtils.getTopActivity() is IndexActivity)
                    resultSm4("0", "请求成功", it)
            })

        LiveEventBus.get("getImage", String::class.java)
            .observe(this@IndexActivity, ImageObserver(this))

        //监听到数据库有数据变动
        viewModel?.msgList?.observe(this, Observer {
            LogUtils.d("触发数据库变化 ${it?.size}")
            if (it != null)
                viewModel?.selectUnReadMsgCount(this)
        })

        // Created after all observers are registered. coroutineContext and onDestroy both read
        // this lateinit field.
        job = Job()
    }

    /**
     * Checks the combined name, asks for permission, then downloads url into the downLoadExecel
     * folder as fileName.type while a loading dialog shows. Both early failures post
     * previewFileResult with code 1, which closes any dialog and tells the page.
     */
    fun downloadPdf(url: String, fileName: String, type: String) {
        if (!isPlainFileName("$fileName.$type")) {
            val bean = PreviewFileResultBean()
            bean.code = "1"
            bean.msg = "文件名称不正确"
            LiveEventBus.get<PreviewFileResultBean>("previewFileResult").post(bean)
            return
        }
        PermissionUtils.getInstance()
            .getReadPhoneStatePermission(object : PermissionUtils.PermissionInterface {
                override fun success() {
                    //显示对话框
                    Utils.getInstance().showLoadingDialog(this@IndexActivity)
                    val httpDownloader = HttpDownloader()
                    httpDownloader.downlaodFile(url, "downLoadExecel", "$fileName.$type")
                }

                override fun fail() {
                    val bean = PreviewFileResultBean()
                    bean.code = "1"
                    bean.msg = "缺少存储权限"
                    LiveEventBus.get<PreviewFileResultBean>("previewFileResult").post(bean)
                }
            })
    }

    /**
     * Accepts only a bare name with no directory part, because File(name).name strips any path.
     * "a.pdf" passes, but "../a.pdf" becomes "a.pdf" and fails the comparison. Since downloadPdf
     * always adds a dot, an empty fileName and type give "." and are rejected.
     */
    private fun isPlainFileName(name: String): Boolean {
        return name.isNotEmpty() && name != "." && name != ".." && File(name).name == name
    }

    /**
     * The extension is the text after the last dot; for example, /x/a.b.pdf gives pdf. With no dot
     * the index is 0, so the whole path is compared. Only doc, xls, ppt and pdf are opened; docx
     * or xlsx get the no-app toast, and so does a start that throws.
     */
    private fun openFileIntent(file: String) {
        val idx = file.lastIndexOf(".") + 1
        val ext = file.substring(idx)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // From Android N on, the file is shared as a FileProvider content Uri with read permission
        // granted; on older versions a plain file Uri is used.
        val uri: Uri = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            val contentUri = FileProvider.getUriForFile(
                ActivityUtils.getTopActivity() as Context,
                AppUtils.getApp().packageName + ".provider",
                File(file)
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            contentUri
        } else {
            Uri.fromFile(File(file))
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            if ("doc" == ext) {
                intent.setDataAndType(uri, "application/msword")
                startActivity(intent)
            } else if ("xls" == ext) {
                intent.setDataAndType(uri, "application/vnd.ms-excel")
                startActivity(intent)
            } else if ("ppt" == ext) {
                intent.setDataAndType(uri, "application/vnd.ms-powerpoint")
                startActivity(intent)
            } else if ("pdf" == ext) {
                intent.setDataAndType(uri, "application/pdf")
                startActivity(intent)
            } else {
                ToastUtils.showLong("没有找到打开该文件的应用程序")
            }
        } catch (e: Exception) {
            ToastUtils.showLong("没有找到打开该文件的应用程序")
        }
    }

    /**
     * Builds code, msg and an optional data object with org.json, formats the text through MyUtil,
     * and posts resultImages('...'). The loading dialog is closed through post, so every image
     * reply also ends the wait dialog.
     */
    fun resultGetImage(code: String, msg: String, data: org.json.JSONObject?) {
        //        {code:"0"，msg:"提示信息"，data:{
//        imgList:[{
//                format:"jpg或png"
//                img:"base64格式"
//            }]
//          }
//        }
        val reply = org.json.JSONObject()
        reply.put("code", code)
        reply.put("msg", msg)
        if (data != null) {
            reply.put("data", data)
        }
        val result = MyUtil.getInstance().formatJson(reply.toString())
        LiveEventBus.get("jsFun", String::class.java).post("resultImages('$result')")
        post { Utils.getInstance().dismissLoadingDialog() }
    }

    /**
     * data, when present, is wrapped in a one-element array. The object is serialized twice: first
     * to JSON text, then that text to a quoted and escaped JSON string. The page therefore
     * receives one string literal, such as resultSM4SymEnDecrypt("{\"code\":\"0\",...}").
     */
    private fun resultSm4(code: String, msg: String, data: String?) {
        val `object` = JSONObject()
        `object`["code"] = code
        `object`["msg"] = msg
        if (data != null) {
            val array = JSONArray()
            array.add(data)
            `object`["data"] = array
        }
        val result = JSONObject.toJSONString(JSONObject.toJSONString(`object`))
        LiveEventBus.get("jsFun", String::class.java).post("resultSM4SymEnDecrypt($result)")
    }

    /**
     * Same reply shape as resultGetImage, posted as fileContentResult('...'). Unlike
     * resultGetImage, it does not close a loading dialog.
     */
    fun resultFileContent(code: String, msg: String, data: org.json.JSONObject?) {
        val jsonObject = org.json.JSONObject()
        jsonObject.put("code", code)
        jsonObject.put("msg", msg)
        if (data != null) {
            jsonObject.put("data", data)
        }
        val result = MyUtil.getInstance().formatJson(jsonObject.toString())
        LiveEventBus.get("jsFun", String::class.java).post("fileContentResult('$result')")
    }

    /**
     * Request codes that onActivityResult tells apart: camera capture here and the file chooser
     * below, with REQUEST_CODE further down for the image selector.
     */
    val CAMERA_GET_IMAGE = 1111
    val GET_FILE = 1234

    private var imageUri: Uri? = null
    /**
     * Passed to every ImageUtil conversion of camera and gallery images. It starts at 0.
     */
    var compressLevel = 0

    //webView上传图片拍照和相册
    var images: ArrayList<String>? = null
    /**
     * Allowed image formats separated by semicolons; empty means any format is accepted. It is
     * separate from fileType, which filters the file chooser.
     */
    var type = ""
    /**
     * Kept so that a format mismatch can reopen the gallery with the same limit.
     */
    var picCount = 0//选取照片的数量
    /**
     * A single fixed capture file at the external storage root. requestCamera deletes and
     * recreates it before each shot, so only the latest photo exists.
     */
    private val filePath = Environment.getExternalStorageDirectory().path + File.separator + "output_image.jpg"

    /**
     * Request code for ImageSelector. Its result is read from select_result in onActivityResult.
     */
    val REQUEST_CODE = 1999

    fun openFileChoose() {
        var type = ""
        val intentFile = Intent(Intent.ACTION_GET_CONTENT)
        if (this@IndexActivity.fileType.indexOf(";") != -1) {
            type = "*/*"
        } else {
            if (this@IndexActivity.fileType.indexOf("jpg") != -1
                || this@IndexActivity.fileType.indexOf("png") != -1
                || this@IndexActivity.fileType.indexOf("jpeg") != -1
            ) {
                type += "image/*"
            }
            if (this@IndexActivity.fileType.indexOf("3gp") != -1
                || this@IndexActivity.fileType.indexOf("mp4") != -1
            ) {
                type += "video/*"
            }
            if (this@IndexActivity.fileType.indexOf("mp3") != -1) {
                type += "audio/*"
            }
            if (this@IndexActivity.fileType.indexOf("pdf") != -1) {
                type += "application/pdf"
            }
            // Only docx is looked for, so a plain doc entry adds nothing; the same holds for xls
            // against xlsx.
            if (this@IndexActivity.fileType.indexOf("docx") != -1) {
                type += "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            }
            if (this@IndexActivity.fileType.indexOf("txt") != -1) {
                type += "text/plain"
            }
            if (this@IndexActivity.fileType.indexOf("xlsx") != -1) {
                type += "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            }
        }
        intentFile.type = type
        intentFile.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        intentFile.addCategory(Intent.CATEGORY_OPENABLE)
        // Several files may be picked, and the result comes back under GET_FILE. If no app can
        // handle the chooser, a toast shows and the page gets no reply.
        try {
            startActivityForResult(
                Intent.createChooser(intentFile, "请选择文件"),
                GET_FILE
            )
        } catch (ex: ActivityNotFoundException) {
            ex.printStackTrace()
            ToastUtils.showShort("请 安装文件管理器")
        }
    }

    //获取图片
    fun getImage(sourceType: Int, count: Int, camera: String) {
        // sourceType 1 opens the gallery selector with up to count images, and the result comes
        // back under REQUEST_CODE. Any other value takes a photo. Denied permissions answer code 1
        // along with a toast.
        picCount = count
        PermissionUtils.getInstance()
            .getReadPhoneStateAndCameraPermission(object :
                PermissionUtils.PermissionInterface {
                override fun success() {
                    if (sourceType == 1) {
                        //相册
                        ImageSelector.builder()
                            .useCamera(false) // 设置是否使用拍照
                            .setSingle(false) //设置是否单选

                            .canPreview(true) //是否可以预览
                            .setMaxSelectCount(count) // 图片的最大选择数量
                            .start(
                                this@IndexActivity,
                                REQUEST_CODE
                            ) // 打开相册
                    } else {
                        //相机
                        requestCamera(camera)
                    }
                }

                override fun fail() {
                    resultGetImage(
                        "1",
                        "用户不授权相机或文件读写权限", null
                    )
                    ToastUtils.showShort("需要摄像头和文件读写权限")
                }
            })
    }

    /**
     * Recreates the fixed capture file and makes a Uri for it, using FileProvider from Android N
     * on. It passes that Uri to the capture intent as the output target, and onActivityResult
     * reads imageUri back. camera "2" puts 1 into the facing extra; any other value puts 2. An
     * IOException answers code 1.
     */
    private fun requestCamera(camera: String) {
        val file = File(filePath)
        try {
            if (!file.parentFile.exists()) file.parentFile.mkdirs()
            if (file.exists()) file.delete()
            file.createNewFile()
            imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    this,
                    Api.getInstance().getPackage() + ".fileprovider",
                    file
                )    //通过FileProvider创建一个content类型的Uri
            } else Uri.fromFile(file)
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            if (camera == "2") {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
            } else {
                intent.putExtra("android.intent.extras.CAMERA_FACING", 2)
            }
            startActivityForResult(intent, CAMERA_GET_IMAGE)
        } catch (e: IOException) {
            e.printStackTrace()
            resultGetImage("1", "无法创建图片文件", null)
        }
    }




    /**
     * Builds the five fragments and adds them to the list and the adapter in the same order, then
     * links the pager to the tab bar. It also registers push for a logged-in user, fetches service
     * app info, and schedules SelectFirstTabTask once after 3500 ms on a Timer thread.
     */
    override fun initView() {

        ImmersionBar.with(this).init()
        LogUtils.d("启动 IndexActivity")

        //首页
        indexFragemt = IndexFragment()
        list.add(indexFragemt!!)

        // The adapter receives list entries 0 to 4 in order, so adapter positions, tab positions
        // and list indexes all match.
        adapter = ViewPager2Adapter(this)
        adapter?.add(list[0])

        //企业
        list.add(EnterpriseFragment())
        //个人
        list.add(PersonalFragment())
        //金融
        list.add(FinanceFragment())
        //我的
        list.add(MyInfoFragment())

        adapter?.add(list[1])

        adapter?.add(list[2])

        adapter?.add(list[3])

        adapter?.add(list[4])

        viewPager = findViewById(R.id.mViewPager)


        viewPager?.adapter = adapter
        //false就设置viewpager不能滑动  true就可以滑动
        viewPager?.setUserInputEnabled(false)
        // A limit of 5 keeps all five pages once created, so each fragment keeps its state while
        // another tab is shown.
        viewPager?.setOffscreenPageLimit(5)

        viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Entering tab 0 asks the page to refresh through getMobileAppsAll(). homeLog
                // receives the 1-based tab, so tab 2 logs 3, and it is skipped for the very first
                // selection.
                when (position) {
                    0 -> {
                        LiveEventBus.get("jsFun", String::class.java).post("getMobileAppsAll()")
                    }
                    else -> {
                    }
                }
                if (!isFirst)
                    UserUtil.homeLog(position + 1)
                isFirst = false
            }
        })

        findViewById<TabLayout>(R.id.mTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                // Reselecting any tab except position 2 reloads that fragment's home through
                // WebViewBus.
                if (tab?.position != 2) {
                    WebViewBus.getInstance().reloadHome(list[tab!!.position])
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Unselected tabs turn their mTvTitle black and selected ones blue. This works
                // only because getCustomTabView puts a view with that id on every tab.
                val bottomLayout = tab?.customView
                val textLayout = bottomLayout?.findViewById<TextView>(com.pribelio.third_auth_login.R.id.mTvTitle)
                textLayout?.setTextColor(resources.getColor(R.color.black))
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val bottomLayout = tab?.customView
                val textLayout = bottomLayout?.findViewById<TextView>(com.pribelio.third_auth_login.R.id.mTvTitle)
                textLayout?.setTextColor(resources.getColor(R.color.color_blue))
            }
        })

        // autoRefresh is true and smoothScroll false. Each tab gets the custom view, text and icon
        // for its position.
        TabLayoutMediator(
            findViewById<TabLayout>(R.id.mTabLayout),
            viewPager!!,
            true,
            false,
            { tab, position ->
                tab.customView = getCustomTabView(position)
                tab.text = getTabItemText(position)
                tab.icon = getTabItemIcon(position)
            }).attach()

        if (CASInfoUtil.getInstance().isLogin) {
            //注册jPush
            regJpush(CASInfoUtil.getInstance().casLoginUserName)
        }

        // 获取服务信息
        UpdateAppAlertView.getServiceAppInfo(this, this, findViewById<LinearLayout>(R.id.mLayoutRoot), false)

        /**
         * 启动定时服务
         * **/

        Timer().schedule(SelectFirstTabTask(this), 3500)


    }

    /**
     * Titles for positions 0 to 4; any other position gives an empty string.
     */
    fun getTabItemText(position: Int): String {
        return when (position) {
            0 -> "首页"
            1 -> "企业"
            2 -> "个人"
            3 -> "金融"
            4 -> "我的"
            else -> ""
        }
    }

    /**
     * Inflates item_tab_index and fills in the icon and title for the position.
     */
    fun getCustomTabView(position: Int): View {
        val view = LayoutInflater.from(this).inflate(R.layout.item_tab_index, null)
        view.findViewById<ImageView>(R.id.mIvIcon).setImageDrawable(getTabItemIcon(position))
        val mTvTitle = view.findViewById<TextView>(com.pribelio.third_auth_login.R.id.mTvTitle)
        mTvTitle.text = getTabItemText(position)
        return view
    }

    /**
     * Positions 1 to 3 use icons 5, 6 and 7, and position 4 uses icon 4. Unknown positions fall
     * back to icon 1.
     */
    fun getTabItemIcon(position: Int): Drawable {
        val resourcesID = when (position) {
            0 -> R.drawable.drawable_tab_item_icon_1
            1 -> R.drawable.drawable_tab_item_icon_5
            2 -> R.drawable.drawable_tab_item_icon_6
            3 -> R.drawable.drawable_tab_item_icon_7
            4 -> R.drawable.drawable_tab_item_icon_4
            else -> R.drawable.drawable_tab_item_icon_1
        }
        return resources.getDrawable(resourcesID)
    }

    /**
     * Back on tabs 0 to 3 goes to that fragment's onBackPressed. Tab 4, or a null pager, needs a
     * second press through back2HomeFriendly. The key is always consumed, so the default back
     * handling never runs for it.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when (viewPager?.currentItem) {
                0 -> (list[0] as IndexFragment).onBackPressed()
                1 -> (list[1] as EnterpriseFragment).onBackPressed()
                2 -> (list[2] as PersonalFragment).onBackPressed()
                3 -> (list[3] as FinanceFragment).onBackPressed()
                else -> ClickUtils.back2HomeFriendly("再次点击返回桌面")
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Dispatches by request code. The login result, camera, PictureSelector, ImageSelector and
     * file chooser each become a JSON reply or a follow-up screen. Unknown codes go to
     * doActivityResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d("TEST onActivityResult $requestCode")
        if (requestCode == PERMISSION_APP_RUN) {
            return
        }
        if (requestCode == VerifyAuthUtil.REQ_CAS_LOGIN) {
            LogUtils.e("REQ_CAS_LOGIN  linkName = ${data?.getStringExtra("linkName")} originUrl = ${data?.getStringExtra("originUrl")}")
            // Login results act only when extras are present. Opening settings, reloading
            // originUrl and third-party binding each also require being logged in, and they run in
            // that order.
            if (data?.extras != null) {
                //打开设置界面的
                LogUtils.e("openSetting = ${data.getBooleanExtra("openSetting", false)}")
                //打开安全设置
                if (data.getBooleanExtra("openSetting", false) && CASInfoUtil.getInstance().isLogin) {
                    startActivity(SafeSetActivity::class.java)
                }
                if (CASInfoUtil.getInstance().isLogin) {
                    LiveEventBus.get("loadURL", String::class.java)
                        .post(data.getStringExtra("originUrl"))
                }
                //是否需要绑定第三方
                LogUtils.e("isNeedBindingAccount = ${data.getBooleanExtra("isNeedBindingAccount", false)}")
                if (data.getBooleanExtra("isNeedBindingAccount", false) && CASInfoUtil.getInstance().isLogin) {
                    //跳转第三方验证界面去绑定
                    ActivityUtils.startActivity(ThirdAuthWebActivity::class.java)
                }
            }
        } else if (requestCode == CAMERA_GET_IMAGE) {
            // Decodes the photo the camera app wrote to imageUri, which requestCamera must have
            // set in this instance. The format is always reported as jpg.
            if (resultCode == Activity.RESULT_OK) {
                val jsonObject = org.json.JSONObject()
                val jsonArray = ArrayList<org.json.JSONObject>()

                val photoBitmap =
                    contentResolver.openInputStream(imageUri!!)?.use { BitmapFactory.decodeStream(it) }
                photoBitmap?.let {
                    val obj = org.json.JSONObject()
                    obj.put("format", "jpg")
                    obj.put(
                        "img",
                        ImageUtil.getInstance().imageToBase64(it, compressLevel)
                    )
                    jsonArray.add(obj)
                    jsonObject.put("imgList", jsonArray)
                    resultGetImage("0", "请求成功", jsonObject)
                }
            } else {
                resultGetImage("1", "用户取消拍照", null)
            }
        } else if (requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            val selectList: MutableList<LocalMedia>? = PictureSelector.obtainMultipleResult(data)
            LogUtils.d("相册返回 ${selectList?.size}")
            // A null or empty selection counts as a cancel and answers code 1.
            if (selectList != null && selectList.size > 0) {
                val jsonObject = org.json.JSONObject()
                val jsonArray = ArrayList<org.json.JSONObject>()
                val count: Int = selectList.size
                for (i in 0 until count) {
                    val obj = org.json.JSONObject()
                    val path = selectList[i].androidQToPath
                    val idx = path.lastIndexOf(".") + 1
                    val ext = path.substring(idx)
                    obj.put("format", ext)
                    //判断上传格式是否一致
                    if (!StringUtils.isEmpty(type)) {
                        // One mismatched extension discards the whole selection. For example, type
                        // jpg;png; becomes jpg、png、 and then jpg、png after the trailing mark is
                        // cut for the toast; the gallery then reopens with picCount.
                        if (!FileUtil.isTypeListed(type, ext)) {
                            val types = type.replace(";", "、")
                            val type = if (types.lastIndexOf("、") == types.length - 1) types.substring(0, types.length - 1) else types
                            ToastUtils.showShort("仅支持上传${type}格式的图片")
                            getImage(1, picCount, "")
                            return
                        }
                    }
                    obj.put("img", ImageUtil.getInstance().imageToBase64(path, compressLevel, ext))
                    jsonArray.add(obj)
                }
                jsonObject.put("imgList", jsonArray)
                resultGetImage("0", "请求成功", jsonObject)
            } else {
                resultGetImage("1", "用户取消图片选择", null)
            }
        } else if (requestCode == REQUEST_CODE) {
            if (data != null) {
                Utils.getInstance().showLoadingDialog(this@IndexActivity)
                // Runs in this activity's scope on Dispatchers.IO, so the toast is sent through
                // post. job is cancelled in onDestroy.
                launch {
                    images = data.getStringArrayListExtra("select_result")
                    val jsonArray = ArrayList<org.json.JSONObject>()
                    for (i in 0 until images!!.size) {
                        val jsonObject = org.json.JSONObject()
                        val imgS1 = images!![i]
                        //jpeg转jpg
                        val imgS2 = ImageUtil.getInstance().coverJPEGToJPG(imgS1)
                        val idx = imgS2.lastIndexOf(".") + 1
                        val ext = imgS2.substring(idx)
                        jsonObject.put("format", ext)
                        //判断上传格式是否一致
                        if (!StringUtils.isEmpty(type)) {
                            // Both sides are compared in lowercase here, unlike the
                            // PictureSelector branch above.
                            if (!FileUtil.isTypeListed(type.lowercase(), ext.lowercase())) {
                                var types = type.replace(";", "、")
                                types =
                                    if (types.lastIndexOf("、") == types.length - 1) types.substring(0, types.length - 1) else types
                                post {
                                    ToastUtils.showShort("仅支持上传${types}格式的图片")
                                }
                                getImage(1, picCount, "")
                                return@launch
                            }
                        }
                        jsonObject.put(
                            "img",
                            ImageUtil.getInstance()
                                .compressImage(this@IndexActivity, imgS2, compressLevel, ext)
                        )
                        jsonArray.add(jsonObject)
                    }
                    val jsonObject = org.json.JSONObject()
                    jsonObject.put("imgList", jsonArray)
                    resultGetImage("0", "请求成功", jsonObject)
                }
            } else {
                resultGetImage("1", "用户取消图片选择", null)
            }
        } else if (requestCode == GET_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                val jsonObject = org.json.JSONObject()
                val jsonArray = ArrayList<org.json.JSONObject>()
                //多文件选择
                if (data!!.clipData != null) {
                    //判断数量
                    var count = data!!.clipData!!.itemCount
                    // Picking more than a given fileCount (-1: no limit) shows a toast and reopens
                    // the chooser without sending anything.
                    if (fileCount > 0 && count > fileCount) {
                        ToastUtils.showShort("请最多选择${fileCount}个文件")
                        openFileChoose()
                        return
                    }
                    for (i in 0 until count) {
                        val uri = data!!.clipData!!.getItemAt(i).uri
                        val selectPath = ContentUriUtil.getPath(this, uri)
                        // A Uri that gives no path shows an error toast and reopens the chooser
                        // without replying.
                        if (StringUtils.isEmpty(selectPath)) {
                            ToastUtils.showShort("选择文件获取出错")
                            openFileChoose()
                            return
                        }
                        val fileobj = FileUtil.toByteFile(
                            selectPath,
                            fileSize,
                            fileType,
                            hasContent
                        )
                        // toByteFile marks a rejected file with msg. "size" gives the size toast
                        // and any other msg the type toast; either way the chooser reopens and
                        // nothing is sent.
                        if (fileobj.has("msg")) {
                            var resultMsg = fileobj.getString("msg")
                            if ("size" == resultMsg) {
                                ToastUtils.showShort("请选择文件大小小于${fileSize}MB的文件")
                            } else {
                                ToastUtils.showShort("请选择类型为${fileType}的文件")
                            }
                            openFileChoose()
                            return
                        }
                        jsonArray.add(fileobj)
                    }
                } else if (data!!.data != null) {
                    val selectPath = ContentUriUtil.getPath(this, data!!.data)
                    if (StringUtils.isEmpty(selectPath)) {
                        ToastUtils.showShort("选择文件获取出错")
                        openFileChoose()
                        return
                    }
                    val fileobj =
                        FileUtil.toByteFile(
                            selectPath,
                            fileSize,
                            fileType,
                            hasContent
                        )
                    if (fileobj.has("msg")) {
                        var resultMsg = fileobj.getString("msg")
                        if ("size" == resultMsg) {
                            ToastUtils.showShort("请选择文件大小小于${fileSize}MB的文件")
                        } else {
                            ToastUtils.showShort("请选择类型为${fileType}的文件")
                        }
                        openFileChoose()
                        return
                    }
                    jsonArray.add(fileobj)
                }
                jsonObject.put("fileList", jsonArray)
                resultFileContent("0", "请求成功", jsonObject)
            } else {
                resultFileContent("1", "用户取消选择", null)

            }
        } else {
            // Other request codes go to the doActivityResult extension.
            doActivityResult(requestCode, resultCode, data)

        }

    }

    /**
     * Applies the same card and account-type gate as jumpMobileShield, but reports failures to the
     * page as resultLocalCert('4', message) instead of dialogs. After the gate, a loading dialog
     * shows and MobileShieldPermissionCallback continues once permission is granted; a refusal
     * only closes the dialog.
     */
    private fun setMobileShield() {
        if (!CASInfoUtil.getInstance().isLogin) {
            //去登录
            if (!ClickUtil.isFastClick()) {
                VerifyAuthUtil.verifyLoginAuth(this@IndexActivity, null)
            }
            return
        }

        if (TextUtils.isEmpty(CASInfoUtil.getInstance().cards)) {
            LiveEventBus.get("jsFun", String::class.java)
                .post("resultLocalCert('4','该账号尚未绑定IC卡，请绑定IC卡后申请手机盾证书！')")
            return
        }
        val accountType = CASInfoUtil.getInstance().accountType
        // Again only trimmed account types 3 and 900 pass; empty or other values stop with the
        // operator-only message.
        if (TextUtils.isEmpty(accountType) || accountType.trim() != "3") {
            if (TextUtils.isEmpty(accountType)) {
                LiveEventBus.get("jsFun", String::class.java)
                    .post("resultLocalCert('4','当前仅支持操作员账户申请！')")
                return
            }
            if (accountType.trim() != "900") {
                LiveEventBus.get("jsFun", String::class.java)
                    .post("resultLocalCert('4','当前仅支持操作员账户申请！')")
                return
            }
        }
        Utils.getInstance().showLoadingDialog(this@IndexActivity)
        PermissionUtils.getInstance().getReadPhoneStatePermission(object : PermissionUtils.PermissionInterface {
            override fun success() = MobileShieldPermissionCallback(this@IndexActivity).success()

            override fun fail() {
                Utils.getInstance().dismissLoadingDialog()
            }
        })
    }

    /**
     * Sets a light status bar each time. isJumpMobileShield makes a return from the apply or
     * status page re-run the local-certificate check once.
     */
    override fun onResume() {
        super.onResume()
        BarUtils.setStatusBarLightMode(this.window, true)
        if (getPermission) {
            getPermission = false
        }
        if (isJumpMobileShield) {
            setMobileShield()
            isJumpMobileShield = false
        }
    }

    /**
     * Login is verified right after the base class finishes onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //验证用户登录
        VerifyAuthUtil.verifyLoginAuth(this, null, false)

    }

    /**
     * Assigned only by the querymycertSuccess handler. Reading it before then throws.
     */
    lateinit var querymycertBean: QuerymycertBean
    var failCode = 0

    /**
     * Goes straight to the apply page once the MobileShieldApplyIntroduce preference is true;
     * otherwise it shows the introduction page. A missing preference counts as false.
     * isJumpMobileShield is set in both cases.
     */
    private fun gotoMobileShieldApply() {
        val isShowed = SpUtils.getParam(
            IndexActivity@ this,
            "MobileShieldApplyIntroduce",
            false
        ) as Boolean
        isJumpMobileShield = true
        if (isShowed) {
            //跳转手机盾申请页
            startActivity(MobileShieldApplyActivity::class.java)
        } else {
            //手机盾申请介绍
            startActivity(MobileShieldApplyIntroduceActivity::class.java)
        }
    }


    /**
     * Shows the loading dialog, then asks for the public key once permission is granted. The key
     * arrives on getPublicKeyonQjqSuccess, or an error on getPublicKeyonQjqError; both handlers
     * close the dialog.
     */
    private fun getSignData() {
        //显示对话框
        Utils.getInstance().showLoadingDialog(this)
        PermissionUtils.getInstance()
            .getReadPhoneStatePermission(object : PermissionUtils.PermissionInterface {
                override fun success() {
                    PostModelUtils.getInstance(this@IndexActivity).getPublicKeyWithQjq()
                }

                override fun fail() {
                    Utils.getInstance().dismissLoadingDialog()
                    ToastUtils.showShort("需要文件读写权限")
                }

            })
    }

    /**
     * Requests four permissions. AppRunPermissionGranted and AppRunPermissionDenied(this) handle
     * the outcome.
     */
    fun getAppRunPermission() {
        getPermission(
            arrayOf(
                READ_PHONE_STATE,
                INTERNET,
                WRITE_EXTERNAL_STORAGE,
                READ_EXTERNAL_STORAGE
            ),
            AppRunPermissionGranted,
            AppRunPermissionDenied(this)
        )
    }

    /**
     * success runs only when both permissions are granted; a refusal offers the app's settings.
     */
    fun getMobileShieldPermission(success: () -> Unit) {
        // Both names are custom permission strings. The caller's success lambda is handed to
        // MobileShieldPermissionGranted.
        getPermission(
            arrayOf(
                "quatetix.permission.GET_PUBLIC_KEY_ACTIVITY",
                "quatetix.permission.START_SIGN_ACTIVITY"
            ),
            MobileShieldPermissionGranted(success),
            MobileShieldPermissionDenied(this)
        )

    }

    /**
     * 获取 照片路径
     *
     * @param context
     * @param uri
     * @return
     */
    fun getPathByUri4kitkat(context: Context?, uri: Uri): String? {
        // DocumentProvider
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (isExternalStorageDocument(uri)) {
                // For external storage documents the id looks like primary:DCIM/a.jpg. Only the
                // primary volume is mapped, giving the storage root plus /DCIM/a.jpg; other
                // volumes fall through to null.
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).toTypedArray()
                val type = split[0]
                if ("primary".equals(type, ignoreCase = true)) {
                    return android.os.Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                }
            } else if (isDownloadsDocument(uri)) {
                // DownloadsProvider
                val id = DocumentsContract.getDocumentId(uri)
                // The download document id must be numeric. It is appended to the public_downloads
                // Uri, and that row's _data column is read.
                val contentUri =
                    ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(id))
                return getDataColumn(this, contentUri, null, null)
            } else if (isMediaDocument(uri)) {
                // MediaProvider
                val docId = DocumentsContract.getDocumentId(uri)
                val split = docId.split(":".toRegex()).toTypedArray()
                val type = split[0]
                var contentUri: Uri? = null
                // A media id such as image:42 selects the image table and queries _id = 42. Types
                // other than image, video and audio leave contentUri null.
                if ("image" == type) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else if ("video" == type) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else if ("audio" == type) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                }
                val selection = "_id=?"
                val selectionArgs = arrayOf(
                    split[1]
                )
                return getDataColumn(this, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // MediaStore (and general)
            return getDataColumn(this, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            // File
            return uri.path
        }
        // Reached by non-primary volumes and by Uris that are neither document, content nor file.
        return null
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context       The context.
     * @param uri           The Uri to query.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    fun getDataColumn(
        context: Context,
        uri: Uri?,
        selection: String?,
        selectionArgs: Array<String>?
    ): String? {
        // Reads the _data column of the first row only. No row, or a null cursor, gives null. The
        // cursor is closed in finally even if the query or read throws. uri must be non-null.
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(
            column
        )
        try {
            cursor =
                context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is MediaProvider.
     */
    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * The IO dispatcher plus the activity's job, so every launch here runs off the main thread as
     * a child of job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    private lateinit var job: Job

    /**
     * Cancels job, and with it any coroutine still running from onActivityResult.
     */
    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }
}
