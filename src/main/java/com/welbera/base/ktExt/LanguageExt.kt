/*
 * Applies the language tag stored under "language" to the application's resources, both at startup
 * and after configuration changes; an empty stored value leaves the system locale in place.
 */
package com.welbera.base.ktExt

import android.app.Application
import com.welbera.base.util.SpUtils
import java.util.Locale

/**
 * 应用保存的语言（SpUtils "language"，语言标签如 "zh-CN"）；未保存时跟随系统
 */
fun initLanguage(app: Application) {
    onLanguageConfigurationChanged(app)
}

/**
 * 系统配置变化后重新应用保存的语言
 */
fun onLanguageConfigurationChanged(app: Application) {
    val language = SpUtils.getParam(app, "language", "") as String
    if (language.isEmpty()) return
    val resources = app.resources
    val config = resources.configuration
    config.setLocale(Locale.forLanguageTag(language))
    resources.updateConfiguration(config, resources.displayMetrics)
}
