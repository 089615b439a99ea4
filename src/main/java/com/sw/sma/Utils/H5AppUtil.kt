/*
 * Keeps two web-app version strings, the current one and the previous one, in shared storage under
 * the "H5app" group and caches each in memory after its first read. The keep methods update the
 * cache and storage together, and isNeedUpdate compares the two values.
 */
package com.sw.sma.Utils

import com.welbera.base.ktExt.toNull2String
import com.sw.sma.SwAuth.X5Cookies

class H5AppUtil {
    private var newVersionCache : String? = null
    private var oldVersionCache : String? = null
    val newVersion : String
        get() {
            // A null cache means the value was never read or was cleared by a keep call with null.
            // Either way, the getter reloads it from storage, and the !! holds because the loader
            // returns a non-null String.
            if(null== newVersionCache) newVersionCache = getNewObjectFromShare()
            return newVersionCache!!
        }
    val oldVersion : String
        get() {
            if(null== oldVersionCache) oldVersionCache = getOldObjectFromShare()
            return oldVersionCache!!
        }
    fun keepOldVersion(version: String?) {
        // The cache takes the raw argument, which may be null, while storage receives the
        // toNull2String form of it.
        oldVersionCache = version
        setOldObjectToShare(version.toNull2String())
    }
    fun keepNewVersion(version: String?) {
        newVersionCache = version
        setNewObjectToShare(version.toNull2String())
    }
    val isNeedUpdate :Boolean
        get() {
            // Reading either getter here may trigger a storage load, so the first call can touch
            // shared storage twice.
            return newVersion != oldVersion
        }
    fun getNewObjectFromShare(): String {
        val obj: Any? = ObjectSaveToSP.getObjectFromShare(X5Cookies.instance.appContext , "H5app" , "Version")
        return  obj.toString().toNull2String()
    }
    fun getOldObjectFromShare(): String {
        val obj: Any? = ObjectSaveToSP.getObjectFromShare(X5Cookies.instance.appContext , "H5app" , "oldVersion")
        return  obj.toString().toNull2String()
    }
    fun setNewObjectToShare(version: String?) {
        ObjectSaveToSP.setObjectToShare(X5Cookies.instance.appContext , "H5app" , "Version" , version.toNull2String())
    }
    fun setOldObjectToShare(version: String?) {
        ObjectSaveToSP.setObjectToShare(X5Cookies.instance.appContext , "H5app" , "oldVersion" , version.toNull2String())
    }
    companion object {
        /**
         * Single shared instance, created on first access under a lock; getInstance exposes it to
         * Java callers.
         */
        @get:JvmName("instanceLazy") val instance: H5AppUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { H5AppUtil() }
        @JvmStatic fun getInstance() = instance
    }
}
