/*
 * Compares two dotted version strings by zero-padding each segment to a fixed width and comparing
 * the joined results as text. This way, numeric segments of up to ten digits order by value rather
 * than by their first character. Null inputs are settled before any parsing.
 */
package com.sw.sma.Utils

object VersionUtil {
    /**
     * 比较版本号，版本解析为a.b.c.d形式
     */
    fun compareVersion(ver1: String?, ver2: String?): Int {
        //如果都为空，抛出异常
        if (ver1 == null && ver2 == null) throw RuntimeException("版本号不能都为空")
        //如果ver1为空，ver2不空，ver1<ver2，返回-1
        if (ver1 == null) return -1
        //如果ver1不空，ver2空，ver1>ver2，返回1
        if (ver2 == null) return 1
        //快速判断版本
        //如果两个版本相等，则返回0，没有必要走后面逻辑
        if (ver1 == ver2) return 0
        //ver1和ver2都不为空
        //解析版本，也就是一个.切割为多块
        val splits1 = ver1.split(".").toTypedArray()
        // Splitting on "." is literal here, because Kotlin's split takes the argument as plain
        // text, not a regex.
        val splits2 = ver2.split(".").toTypedArray()
        // MAX is the padded width of each segment; %10s pads on the left with spaces, and
        // replace(' ', '0') turns them into zeros. For "1.2" against "1.10", the second segments
        // become 0000000002 and 0000000010, so 1.2 sorts first.
        val MAX = 10
        //拼接为字符串
        val format = "%" + MAX + "s" //左侧补0策略
        val sb1 = StringBuilder(MAX * splits1.size)
        val sb2 = StringBuilder(MAX * splits2.size)
        // The shorter version gets ten zeros for each missing segment, so "1" and "1.0" both build
        // 00000000010000000000 and compare equal.
        if (splits1.size > splits2.size) {
            for (i in splits1.indices) {
                sb1.append(String.format(format, splits1[i]).replace(' ', '0'))
                //处理长度不一致情况
                sb2.append(
                    if (splits2.size > i) String.format(format, splits2[i])
                        .replace(' ', '0') else Array(MAX) { '0' }.joinToString("")
                )
            }
        } else if (splits1.size < splits2.size) {
            for (i in splits2.indices) {
                sb2.append(String.format(format, splits2[i]).replace(' ', '0'))
                //处理长度不一致情况
                sb1.append(
                    if (splits1.size > i) String.format(
                        format,
                        splits1[i]
                    ).replace(' ', '0') else Array<Char>(MAX){'0'}.joinToString("")
                )
            }
        } else {
            for (i in splits2.indices) {
                sb1.append(String.format(format, splits1[i]).replace(' ', '0'))
                sb2.append(String.format(format, splits2[i]).replace(' ', '0'))
            }
        }
        // This returns String.compareTo's difference rather than strictly -1, 0 or 1, so callers
        // should test only the sign; the null checks above return exactly -1 or 1.
        return sb1.toString().compareTo(sb2.toString())
    }
}
