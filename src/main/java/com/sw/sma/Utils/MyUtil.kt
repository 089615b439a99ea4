/*
 * Singleton string helpers that mask ID-card numbers and strip escaping from JSON text.
 */
package com.sw.sma.Utils

import com.blankj.utilcode.util.StringUtils

class MyUtil {
    companion object {
        /**
         * Created lazily once under a lock; getInstance returns this same object to Java callers.
         */
        @get:JvmName("instanceLazy") val instance: MyUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            MyUtil()
        }
        @JvmStatic fun getInstance() = instance
    }

    /**
     * Type 0 turns "1234567890" into "1234********7890"; any other type gives "12**********90".
     * Input shorter than the kept ends makes substring throw.
     */
    fun getIdcard(idcard: String, type: Int): String {
        if (StringUtils.isEmpty(idcard)) return ""
        return when (type) {
            0 -> {
                idcard.substring(0, 4) +
                        "********" +
                        idcard.substring(idcard.length - 4)
            }
            else -> {
                idcard.substring(0, 2) +
                        "**********" +
                        idcard.substring(idcard.length - 2)
            }
        }
    }



    /**
     * Removes all backslashes and the quotes around bracketed arrays, so "[1,2]" written as a
     * quoted string becomes the plain array [1,2].
     */
    fun formatJson(result: String):String{
        return result.replace("\\", "")
            .replace("\"[", "[")
            .replace("]\"", "]")
    }
    /**
     * 保留首尾字符，中间用*替换
     */
    fun idcardEncode(idcard: String): String {
        // Adds one star per character other than the two ends, so "abcd" gives "a**d"; a
        // one-character input comes back doubled.
        if (StringUtils.isEmpty(idcard)) return ""
        var length: Int = idcard.length
        var str: String = idcard.substring(0, 1)
        while (length - 2 > 0) {
            str += "*"
            length--
        }
        val i: Int = idcard.length - 1
        val str1: String = idcard.substring(i)
        return str + str1
    }
}
