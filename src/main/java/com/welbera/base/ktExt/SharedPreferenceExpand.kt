package com.welbera.base.ktExt

import android.content.SharedPreferences

import kotlin.LazyThreadSafetyMode

/**
 * @ClassName: SharedPreferenceExpand
 * @Description:  持有 sharedPreferences 变量的单例
 */


/**
 * 持有 sharedPreferences 变量的单例，通过 instance 懒加载获取
 */
open class SharedPreferenceExpand {

    /**
     * Stays null until a caller assigns it, so every reader must handle null.
     */
    var sharedPreferences: SharedPreferences? = null

    companion object {
        /**
         * SYNCHRONIZED mode keeps concurrent first accesses from creating two instances.
         */
        val instance: SharedPreferenceExpand by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            SharedPreferenceExpand()
        }
    }
}
