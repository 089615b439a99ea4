/*
 * Exposes BaseWXEntryActivity under this package, adding no behaviour of its own.
 */
package com.sw.sma.wxapi

import com.pribelio.third_auth_login.wechat.BaseWXEntryActivity

class WXEntryActivity : BaseWXEntryActivity()
