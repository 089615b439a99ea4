/*
 * Shows a three-page image guide and, on start, asks the server for app version data while a
 * loading dialog is up. Whatever the request's outcome, the dialog is dismissed and
 * `ProtocolFirstUtil.initProtocol()` runs on the UI thread. A parsed response stores the newest
 * version and the agreement versions required for the privacy and user protocols. A sticky
 * "initBase" event triggers `initBase`, which sets up libraries, starts `X5NetService` about 500
 * ms later through `handler`, and deletes a stale downloaded APK. Tapping `mTvReturn` on the last
 * page records that the first launch is done and opens `IndexActivity`.
 */
package com.sw.sma.view

import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.welbera.base.ktExt.initGlide
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.H5AppUtil
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.Utils.ProtocolFirstUtil
import com.sw.sma.Utils.ProtocolUtil
import com.sw.sma.Utils.ProtocolUtil.ProtocolType
import com.sw.sma.Utils.UmengSharedUtil
import com.sw.sma.Utils.VersionUtil
import com.sw.sma.Utils.WebCacheUtil
import com.sw.sma.Utils.addQRHeader
import com.sw.sma.Utils.notch.initFullScreen
import com.sw.sma.adapter.GuidePageAdapter
import com.sw.sma.database.AppDatabase
import com.sw.sma.entity.UpdateAppResult
import com.sw.sma.jPush.initJpush
import com.sw.sma.service.X5NetService
import com.privolin.config.Api
import com.pribelio.sw.http_util.http.OkHttpUtilsKt
import com.pribelio.third_auth_login.ThirdAuthLoginUtil
import com.sw.sma.R
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_splash.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class SplashActivity : BaseActivity<BaseViewModel>() {
    override fun initLayout() = R.layout.activity_splash
    override fun initViewModel() = BaseViewModel::class.java
    override fun initLiveData() {
        // The observer is sticky, so an "initBase" value posted before this activity registered is
        // still delivered. Each delivered value calls `initBase` again.
        LiveEventBus.get("initBase", String::class.java).observeSticky(this, Observer<String> {
            initBase()
        })
    }

    override fun initView() {
        // The version request is asynchronous, so full-screen setup and the pager are built while
        // it is in flight.
        getVersionInform()
        initFullScreen()
        mTvReturn.setOnClickListener {
            // `StartPageActivity` reads this stored `false` to send later launches straight to
            // `IndexActivity`.
            ObjectSaveToSP.setObjectToShare(applicationContext, "app", "isFirstLaunch", false)
            startActivityFinish(IndexActivity::class.java)
        }

        // Each drawable becomes one pager page, so index 2 is the last of the three.
        val mIamges = intArrayOf(R.drawable.img_sp1_9, R.drawable.img_sp2_9, R.drawable.img_sp3_9)
        val mGuideList = ArrayList<ImageView>()
        for (i in mIamges.indices) {
            // 对应的引导页
            val imageView = ImageView(this)
                .apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                    setBackgroundResource(mIamges[i])
                }

            mGuideList.add(imageView)
        }

        // 为ViewPager设置Adapter
        mViewPager.adapter = GuidePageAdapter(mGuideList)
        mViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(position: Int) {
                // 第三页显示按钮，其余页隐藏
                mTvReturn.visibility = if (position == 2) View.VISIBLE else View.GONE
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
    }

    fun initBase() {
        X5Cookies.getInstance().initX5Cookies(getApplicationInner()!!)

        // Logging is switched on only when `Api` reports a test environment.
        LogUtils.getConfig().setLogSwitch(Api.getInstance().isTest())

        ToastUtils.init(getApplicationInner()!!)

        // The calls below run in order on a coroutine worker thread, not on the main thread.
        GlobalScope.launch {
            initJpush(getApplicationInner()!!)
            initGlide(getApplicationInner()!!, R.mipmap.ic_launcher, R.mipmap.ic_launcher)
            BGASwipeBackHelper.init(getApplicationInner()!!, null)
            // The value is discarded; reading the property only evaluates its getter.
            OkHttpUtilsKt.okHttpClient
            UmengSharedUtil.initUmeng(getApplicationInner()!!)
            AppDatabase.getInstance(getApplicationInner()!!)
            // This message is handled on the looper that `handler` was created on, so the service
            // starts from there about 500 ms after this point.
            handler.sendEmptyMessageDelayed(0, 500L)
            initClearApk()
            WebCacheUtil.getInstance().initCacheList(getApplicationInner()!!)
            ThirdAuthLoginUtil.setAliPayId("YOUR_ALIPAY_APP_ID")
            ThirdAuthLoginUtil.setWeChatId("YOUR_WECHAT_APP_ID")
        }
    }

    /**
     * 反射获取当前application，防止拿到null的context
     */
    fun getApplicationInner(): Application? {
        try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val method = activityThreadClass.getDeclaredMethod("currentApplication")
            return method.invoke(activityThreadClass.getDeclaredMethod("currentActivityThread").invoke(null)) as Application
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * `Handler()` with no looper binds to the thread that creates it, which is the thread
     * constructing the activity. Any message, whatever its `what`, leads to `initX5WebCore`.
     */
    val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            initX5WebCore()
        }
    }

    fun initX5WebCore() {
        // From API 26 the platform limits starting background services, so
        // `startForegroundService` is used there. The started service must then call
        // `startForeground` within the system's time limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            var startService = Intent(this, X5NetService::class.java)
            startForegroundService(startService)
        } else {
            var startService = Intent(this, X5NetService::class.java)
            startService(startService)
        }
    }

    /**
     * Reads the first line of `/proc/<pid>/cmdline`. Any error returns null, and `readLine` itself
     * returns null on an empty file.
     */
    private fun getProcessName(pid: Int): String? {
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(FileReader("/proc/$pid/cmdline"))
            var processName = reader.readLine()
            if (!TextUtils.isEmpty(processName)) {
                // The predicate `<= ' '` strips leading and trailing spaces and control
                // characters, including NUL bytes at the ends.
                processName = processName.trim { it <= ' ' }
            }
            return processName
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        } finally {
            try {
                reader?.close()
            } catch (exception: IOException) {
                exception.printStackTrace()
            }
        }
        return null
    }


    /**
     * Acts only when a downloaded version was saved. If `compareVersion` against the installed
     * version name returns anything but 0, the saved APK path is deleted. If it returns 0, nothing
     * is touched.
     */
    private fun initClearApk() {
        var currentVer = ObjectSaveToSP.getObjectFromShare(this, "update", "downLoadCurrentVer")
        if (currentVer != null) {
            try {
                var localV = AppUtils.getAppVersionName()
                LogUtils.d("initClearApk 1 ${(VersionUtil.compareVersion(currentVer as String, localV) != 0)}")
                if (VersionUtil.compareVersion(currentVer as String, localV) != 0) {
                    var file = ObjectSaveToSP.getObjectFromShare(this, "update", "downLoadFileUrl")
                    if (file != null) {
                        LogUtils.d("initClearApk 2 ${file}")
                        try {
                            var apkF = FileUtils.getFileByPath(file as String)
                            if (FileUtils.isFileExists(apkF)) {
                                LogUtils.d("initClearApk 3 ")
                                var result = FileUtils.delete(apkF)
                                if (result) {
                                    // Both keys are cleared only after a successful delete, so a
                                    // failed delete is tried again on the next call.
                                    ObjectSaveToSP.setObjectToShare(this, "update", "downLoadFileUrl", null)
                                    ObjectSaveToSP.setObjectToShare(this, "update", "downLoadCurrentVer", null)
                                }
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun getVersionInform() {
        X5Cookies.getInstance().initX5Cookies(application)
        Utils.getInstance().showLoadingDialog(this)
        // Timeouts of 2 s to connect and 3 s to read keep the splash from waiting long. A timeout
        // arrives in `onFailure`.
        val okHttpClient = OkHttpClient.Builder().connectTimeout(2, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .build()
        val requset = Request.Builder()
            .url(Api.getInstance().CAS_HOST+"/zsdyckserver/app/getAppVer").addQRHeader()
            .build()
        okHttpClient.newCall(requset).enqueue(object : Callback{
            override fun onFailure(call: Call, ee: IOException) {
                // OkHttp callbacks run on a background thread, so dialog and protocol work is
                // posted to the UI thread.
                runOnUiThread {
                    Utils.getInstance().dismissLoadingDialog()
                    ProtocolFirstUtil.getInstance().initProtocol()
                }
            }

            override fun onResponse(call: Call, response: Response) {
                // Any exception while parsing leaves `result` null. In that case nothing is
                // stored, but the protocol step below still runs.
                val result: UpdateAppResult? = try {
                    GsonUtils.fromJson(response.body?.string(), UpdateAppResult::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
                if (result != null) {
                    // If `retData` or a field in it is null, null is passed on to these setters.
                    H5AppUtil.getInstance().keepNewVersion(result.retData?.APP_VERSION?.toString())
                    ProtocolUtil.getInstance()
                        .setNeedAgreeVersion(ProtocolType.PRIVACY, result.retData?.PRIVACY_VER)
                    ProtocolUtil.getInstance().setNeedAgreeVersion(ProtocolType.USER, result.retData?.USERPRO_VER)
                }
                // Any HTTP response, including an error status, ends in the same two UI steps as a
                // network failure.
                runOnUiThread {
                    Utils.getInstance().dismissLoadingDialog()
                    ProtocolFirstUtil.getInstance().initProtocol()
                }
            }
        })
    }
}
