/*
 * Empty open class exposing one lazily created, synchronized shared instance.
 */
package com.welbera.base.ktExt

open class DataExt {
    companion object {
        val instance by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { DataExt() }
    }
}
