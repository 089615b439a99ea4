/*
 * Subclasses JPush's JCommonService and inherits all of its behaviour unchanged.
 */
package com.sw.sma.service

import cn.jpush.android.service.JCommonService

class JPushCoreService : JCommonService()
