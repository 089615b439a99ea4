package com.welbera.base.entity

/**
 * 测试接口的数据项
 */
class Test
