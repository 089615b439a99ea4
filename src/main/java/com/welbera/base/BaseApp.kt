/*
 * Application subclass that stores itself in a companion field on create, initialises the shared
 * Utils and the saved language, and reapplies the language on every configuration change. MultiDex
 * is installed in attachBaseContext, which the platform calls before onCreate, so secondary dex
 * classes are loadable before the initialisation code runs.
 */
package com.welbera.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration

import androidx.multidex.MultiDex

import com.blankj.utilcode.util.LogUtils
import com.welbera.base.ktExt.initLanguage
import com.welbera.base.ktExt.onLanguageConfigurationChanged
import com.welbera.base.util.Utils

open class BaseApp:Application() {

    companion object {
        private var instance: BaseApp? = null

        fun getInstance(): BaseApp? {
            return instance
        }
    }

    override fun onCreate() {
        super.onCreate()
        // instance is held in the companion object, so getInstance returns null until onCreate has run.
        instance=this
        //初始化工具类
        Utils.init(this)
        //初始化语言配置
        initLanguage(this)
        LogUtils.i("初始化 App")
    }

    override fun onTerminate() {
        super.onTerminate()
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        //配置变化时重新应用语言设置
        onLanguageConfigurationChanged(this)
    }

    /**
     * Instance-level copy of the companion accessor; both read the same field.
     */
    fun getInstance(): BaseApp? {
        return instance
    }

    private var fontScale = 0f

    // 设置 字体大小
    open fun setAppFontSize(font: Float) {
        fontScale = font
    }
    private var activityList: List<Activity>? = null
}
