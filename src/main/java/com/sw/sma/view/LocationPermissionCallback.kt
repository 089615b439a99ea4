/*
 * When permission is granted, one listener is registered for both GPS and network updates, with no
 * minimum time or distance, and every event is forwarded to LocationUpdateListener. The
 * haveLocation flag is kept here so the update listener answers only the first fix, whichever
 * provider delivers it.
 */
package com.sw.sma.view

import android.content.Context
import android.os.Bundle
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ToastUtils
import com.sw.sma.Utils.PermissionUtils

class LocationPermissionCallback(val observer: LocationObserver, var haveLocation: Boolean, val jsonObject: JSONObject) : PermissionUtils.PermissionInterface {
    override fun success() {
        val locationManager = observer.activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val updateListener: LocationListener = LocationUpdateListener(this)
        val locationListener: LocationListener = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // Removing the shared listener stops both providers at the first fix; haveLocation
                // still blocks any fix that arrives after that.
                locationManager.removeUpdates(this)
                updateListener.onLocationChanged(location)
            }

            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
                updateListener.onStatusChanged(provider, status, extras)
            }

            override fun onProviderEnabled(provider: String) {
                updateListener.onProviderEnabled(provider)
            }

            override fun onProviderDisabled(provider: String) {
                updateListener.onProviderDisabled(provider)
            }
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0f, locationListener)
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0f, locationListener)
    }

    /**
     * A refusal only shows a toast; no resultLocation reply is posted to the page.
     */
    override fun fail() {
        ToastUtils.showShort("需要获取定位信息权限")
    }
}
