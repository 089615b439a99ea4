/*
 * Checks a location request and, if it is valid, asks for location permission with a
 * LocationPermissionCallback that carries the parsed request. Invalid input is answered directly
 * by posting a resultLocation('...') script with code 020011 to the jsFun bus.
 */
package com.sw.sma.view

import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSONObject
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sw.sma.Utils.PermissionUtils

/**
 * 获取定位
 */
class LocationObserver(val activity: IndexActivity) : Observer<String> {
    override fun onChanged(jsonMsg: String) {
        // The Boolean is copied into the callback, which keeps the flag from then on; starting at
        // false lets the first fix be answered.
        var haveLocation = false
        if(jsonMsg.isEmpty()){
            // 请求参数错误
            val jsonObject = JSONObject()
            jsonObject["code"] = "020011"
            jsonObject["msg"] = "请求参数错误"
            LiveEventBus.get("jsFun", String::class.java).post("resultLocation('${JSONObject.toJSONString(jsonObject)}')")
            return
        }
        val jsonObject = JSONObject.parseObject(jsonMsg)
        // mode must be present and non-empty; its actual value is only checked once a location
        // arrives.
        if(!jsonObject.containsKey("mode") || jsonObject.getString("mode").isEmpty()){
            // 请求参数错误
            val jsonObject = JSONObject()
            jsonObject["code"] = "020011"
            jsonObject["msg"] = "请求参数错误"
            LiveEventBus.get("jsFun", String::class.java).post("resultLocation('${JSONObject.toJSONString(jsonObject)}')")
            return
        }
        // Only the presence of altitude is checked here; its boolean value later decides whether
        // altitude is reported.
        if(!jsonObject.containsKey("altitude")){
            // 请求参数错误
            val jsonObject = JSONObject()
            jsonObject["code"] = "020011"
            jsonObject["msg"] = "请求参数错误"
            LiveEventBus.get("jsFun", String::class.java).post("resultLocation('${JSONObject.toJSONString(jsonObject)}')")
            return
        }
        PermissionUtils.getInstance().getLocationPermission(LocationPermissionCallback(this, haveLocation, jsonObject))
    }
}
