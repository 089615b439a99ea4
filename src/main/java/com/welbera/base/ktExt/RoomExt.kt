package com.welbera.base.ktExt

import android.app.Application

/**
 * @ClassName: RoomExt
 * @Description:  room 数据库
 */
fun Application.initRoom(){//注意放到 application 初始化方法里面
}
