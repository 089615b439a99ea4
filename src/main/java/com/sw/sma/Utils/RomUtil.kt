package com.sw.sma.Utils

/**
 * 是否小米澎湃系统（HyperOS）：only it sets ro.mi.os.version.name (e.g. "OS1.0").
 */
fun isXiaomiHyperOS(): Boolean =
    DeviceInfoUtil.getSystemProperty("ro.mi.os.version.name", "").startsWith("OS")
