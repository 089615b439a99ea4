/*
 * Holds the push alias and tag set for the process, behind a lazily created singleton. Each value
 * is cached in memory and backed by the "JPush" preferences file. Getters load from preferences
 * only while the cache is null, and setters write through at once. A null value is stored as an
 * empty string.
 */
package com.sw.sma.jPush

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.reflect.TypeToken

class JPushUtil {
    companion object {
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            JPushUtil()
        }
    }

    private var alias: String? = null
    private var tags: Set<String>? = null

    var jPushAlias
        get() = if (alias == null) {
            // After the alias was set to null, the stored empty string is read here and cached, so
            // the getter then returns "" rather than null.
            alias = SPUtils.getInstance("JPush").getString("alias")
            alias
        } else {
            alias
        }
        set(value) {
            alias = value
            if (value != null)
                SPUtils.getInstance("JPush").put("alias", value)
            else
                SPUtils.getInstance("JPush").put("alias", "")
        }

    var jPushTags: Set<String>?
        get() = if (tags == null) {
            val spVal = SPUtils.getInstance("JPush").getString("tags")
            // An empty or missing entry leaves tags null, so every later read queries preferences
            // again until a set is saved.
            if (spVal?.isNotEmpty() == true) {
                tags = GsonUtils.fromJson(spVal, object : TypeToken<Set<String>>() {}.type)
            }
            tags
        } else {
            tags
        }
        set(value) {
            tags = value
            if (value != null)
                // The set is stored as JSON and parsed back into Set<String> by the getter.
                SPUtils.getInstance("JPush").put("tags", GsonUtils.toJson(value))
            else
                SPUtils.getInstance("JPush").put("tags", "")
        }
}
