/*
 * Android application class that sets up the app at process start. onCreate installs a crash
 * logger, then reads a stored first-launch flag and runs initBase only when that flag is stored as
 * false. initBase sets a few things up on the calling thread, then launches a coroutine for the
 * remaining SDK, database and cache setup. That coroutine also removes a downloaded update package
 * once the installed version no longer matches it. Through the handler, it starts the X5 service
 * about 500 ms later. onTerminate saves the web cache list that initBase loaded.
 */
package com.sw.sma

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.hjq.permissions.XXPermissions
import com.welbera.base.BaseApp
import com.welbera.base.ktExt.initGlide
import com.welbera.base.util.ToastUtils
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.Utils.UmengSharedUtil
import com.sw.sma.Utils.VersionUtil
import com.sw.sma.Utils.WebCacheUtil
import com.sw.sma.database.AppDatabase
import com.sw.sma.jPush.initJpush
import com.sw.sma.service.X5NetService
import com.privolin.config.Api
import com.pribelio.sw.http_util.http.OkHttpUtilsKt
import com.pribelio.third_auth_login.ThirdAuthLoginUtil
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class App : BaseApp() {
    companion object {
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { App() }
        /**
         * Assigned in onCreate; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mContext :Context
        var dev = false
    }
    private   var context: Context? = null

    override fun onCreate() {
        super.onCreate()
        mContext = this
        context = applicationContext

        // Installed before any SDK setup, so crashes during initialization are also logged.
        Thread.setDefaultUncaughtExceptionHandler(MyUncaughtExceptionHandler())

        val isFirstLaunch = ObjectSaveToSP.getObjectFromShare(
            applicationContext, "app", "isFirstLaunch"
        ) as Boolean?

        if (isFirstLaunch != null && !isFirstLaunch) {
            initBase()
        }
    }

    class MyUncaughtExceptionHandler : Thread.UncaughtExceptionHandler {

        /**
         * Captured when the handler object is constructed, which is before the
         * setDefaultUncaughtExceptionHandler call replaces it, so this holds the earlier default.
         */
        private val previousHandler: Thread.UncaughtExceptionHandler? =
            Thread.getDefaultUncaughtExceptionHandler()

        override fun uncaughtException(thread: Thread, ex: Throwable) {
            val info = StringWriter()
            val printWriter = PrintWriter(info)
            var cause: Throwable? = ex
            // Prints the throwable and then each nested cause in turn, outermost first, into one
            // string.
            while (cause != null) {
                cause.printStackTrace(printWriter)
                cause = cause.cause
            }
            printWriter.close()
            LogUtils.e(info.toString())
            // Passes the crash on so the earlier handler's behaviour still runs; the process kills
            // itself with status 1 only when there was none.
            if (previousHandler != null) {
                previousHandler.uncaughtException(thread, ex)
            } else {
                android.os.Process.killProcess(android.os.Process.myPid())
                System.exit(1)
            }
        }
    }

    fun initBase() {
        //tbs内核初始化
        X5Cookies.instance.initX5Cookies(context as Application)
        // Logging is switched on only when the API config reports a test environment.
        LogUtils.getConfig().isLogSwitch = Api.instance.isTest()
        ToastUtils.init(context as Application)

        XXPermissions.setCheckMode(false)
        // Everything below runs on a background coroutine, so onCreate returns without waiting for
        // these SDKs.
        GlobalScope.launch {
            initJpush()
            BGASwipeBackHelper.init(context as Application, null)
            initGlide(
                R.mipmap.ic_launcher,
                R.mipmap.ic_launcher
            )
            OkHttpUtilsKt.getOkHttpClient()
            //Umeng SDK
            UmengSharedUtil.initUmeng(context as Application)

            //初始化的一些数据
            AppDatabase.getInstance(context as Application)
            // 延迟初始化 x5 内核
            handler.sendEmptyMessageDelayed(0, 500)

            initClearApk()
            WebCacheUtil.instance.initCacheList(context as Application)
            //第三方登录 相关信息
            ThirdAuthLoginUtil.aliPayId = "ALIPAY_APP_ID"
            ThirdAuthLoginUtil.weChatId = "WECHAT_APP_ID"

            XXPermissions.setCheckMode(false)
        }
    }

    override fun onTerminate() {
        LogUtils.d("JPush onTerminate")
        // Persists the cache list; the platform calls onTerminate only in emulated environments,
        // so this save does not run on real devices.
        WebCacheUtil.instance.keepCacheList(this)
        super.onTerminate()
    }

    /*
* 当应用当前的版本号与即将升级到的版本号（已下载，未安装）不一致时
* 清除已下载的apk
* */
    private fun initClearApk() {
        //自然在app初始化的时候检查该文件
        val downLoadCurrentVer = ObjectSaveToSP.getObjectFromShare(
            this, "update", "downLoadCurrentVer"
        )

        // Example: a stored "1.2.0" against an installed "1.3.0" compares non-zero, so the saved
        // file is deleted. Both keys are cleared only if the delete succeeds, so a failed delete
        // is retried on the next launch.
        if (downLoadCurrentVer != null) {
            try {
                LogUtils.d("initClearApk 1 ${VersionUtil.compareVersion(downLoadCurrentVer as String, AppUtils.getAppVersionName()) != 0}")
                if (VersionUtil.compareVersion(downLoadCurrentVer as String, AppUtils.getAppVersionName()) != 0) {
                    val downLoadFileUrl = ObjectSaveToSP.getObjectFromShare(
                        this, "update", "downLoadFileUrl"
                    )
                    if (downLoadFileUrl != null) {
                        LogUtils.d("initClearApk 2 $downLoadFileUrl")
                        try {
                            val file = FileUtils.getFileByPath(downLoadFileUrl as String)
                            if (FileUtils.isFileExists(file)) {
                                LogUtils.d("initClearApk 3 ")
                                if (FileUtils.delete(file)) {
                                    // Both keys are cleared together so a later launch does not
                                    // look for a file that is already gone.
                                    ObjectSaveToSP.setObjectToShare(
                                        this,
                                        "update",
                                        "downLoadFileUrl",
                                        null
                                    )
                                    ObjectSaveToSP.setObjectToShare(
                                        this,
                                        "update",
                                        "downLoadCurrentVer",
                                        null
                                    )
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

    /**
     * Read the process name of the application through the process number of the application.
     *
     * @param id     Process number
     * @return Process name of the application.
     */
    private fun getProcessName(id: Int): String? {
        var reader: BufferedReader? = null
        try {
            // cmdline holds the process arguments separated by NUL bytes; the first readLine
            // returns the process name.
            reader = BufferedReader(FileReader("/proc/$id/cmdline"))
            var processName = reader!!.readLine()
            if (!TextUtils.isEmpty(processName)) {
                // Trimming characters up to ' ' also strips NUL bytes, since NUL sorts below
                // space.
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
        // Reached only when reading failed; an empty file instead returns the untrimmed empty or
        // null line from above.
        return null
    }

    /**
     * Created while App is constructed on the main thread, so handleMessage runs there. Any
     * message, whatever its what value, starts the X5 service.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
             initX5WebCore()
        }
    }

    //初始化 x5 内核
     fun initX5WebCore() {
         // From API 26 a service started from the background must use startForegroundService, and
         // X5NetService then has to call startForeground promptly.
         if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
             startForegroundService(Intent(this,X5NetService::class.java))
         else startService(Intent(this,X5NetService::class.java))
    }

    fun getFilesDirString(): File {
        return applicationContext.filesDir
    }

    // 设置 字体大小
    override fun setAppFontSize(font: Float){
    }
}
