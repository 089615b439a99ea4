package com.privolin.config

import android.content.Context

fun getAppContext(): Context? {
    return Api.instance.context
}
