/*
 * Turns the first location fix into a resultLocation reply for the page, converting the
 * coordinates according to the request's mode, and asks the user to turn on location when GPS is
 * disabled. It reads the request and the shared haveLocation flag from LocationPermissionCallback.
 */
package com.sw.sma.view

import android.app.AlertDialog
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sw.sma.Utils.CoordinateConvert

class LocationUpdateListener(private val callback: LocationPermissionCallback) : LocationListener {
    override fun onLocationChanged(location: Location) {
        if (callback.haveLocation) {
            return
        }
        // The flag is set before mode is checked, so even an invalid mode uses up the single reply
        // and later fixes are ignored.
        callback.haveLocation = true
        var latitude = location.latitude
        var longitude = location.longitude
        val altitude = location.altitude
        val accuracy = location.accuracy
        // Mode "3" keeps the device's WGS84 coordinates, "2" converts them to BD09 and "1" to GCJ;
        // each conversion returns latitude at index 0 and longitude at index 1.
        if ("3" == callback.jsonObject.getString("mode")) {
            // 原始坐标
        }else if("2" == callback.jsonObject.getString("mode")){
            // 百度坐标
            val data = CoordinateConvert.wgs2BD09(latitude, longitude)
            latitude = data[0]
            longitude = data[1]
        }else if("1" == callback.jsonObject.getString("mode")){
            // 火星坐标
            val data = CoordinateConvert.wgs2GCJ(latitude, longitude)
            latitude = data[0]
            longitude = data[1]
        }else{
            // 请求参数错误
            val jsonObject = JSONObject()
            jsonObject["code"] = "020011"
            jsonObject["msg"] = "请求参数错误"
            LiveEventBus.get("jsFun", String::class.java).post("resultLocation('${JSONObject.toJSONString(jsonObject)}')")
            return
        }
        // On success the reply is code "0" with longitude, latitude and accuracy in metres under
        // data, for example resultLocation('{"code":"0","msg":...,"data":{...}}').
        val jsonObject = JSONObject()
        jsonObject["code"] = "0"
        jsonObject["msg"] = "请求成功"
        val jsonData = JSONObject()
        jsonData["longitude"] = longitude
        jsonData["latitude"] = latitude
        jsonData["accuracy"] = accuracy
        // Altitude is added only when the request's altitude flag reads true.
        if(callback.jsonObject.getBoolean("altitude")){
            jsonData["altitude"] = altitude
        }
        jsonObject["data"] = jsonData
        LiveEventBus.get("jsFun", String::class.java).post("resultLocation('${JSONObject.toJSONString(jsonObject)}')")
    }

    override fun onProviderEnabled(provider: String) {
        LogUtils.e("onProviderEnabled: $provider")
    }

    override fun onProviderDisabled(provider: String) {
        LogUtils.e("onProviderDisabled: $provider")
        // Only a disabled GPS provider opens the settings dialog; a disabled network provider is
        // just logged.
        if (LocationManager.GPS_PROVIDER == provider) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(
                callback.observer.activity
            )
            builder.setTitle("访问位置信息")
            builder.setMessage("使用这个功能请开启位置信息")
            builder.setPositiveButton("设置", LocationSettingsClickListener(callback.observer.activity))
            builder.setNegativeButton("取消", LocationDismissClickListener)
            builder.show()
        }
    }
}
