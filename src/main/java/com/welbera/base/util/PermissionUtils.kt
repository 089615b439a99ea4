/*
 * Wraps runtime permission requests behind one shared instance. Each request method takes the
 * activity currently on top and passes one or more Manifest permissions to the getPermission
 * extension with two callbacks. It then relays the outcome to the caller's PermissionInterface.
 * The first callback logs and calls success, and the second logs and calls fail, so callers see
 * only those two outcomes and never a result value.
 */
package com.welbera.base.util

import android.Manifest
import android.app.AlertDialog
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.welbera.base.ktExt.getPermission

class PermissionUtils {

    /**
     * Result sink passed to every request method, which wires success to the first getPermission
     * callback and fail to the second. Neither method is told which permission was granted or
     * refused.
     */
    interface PermissionInterface {
        fun success()
        fun fail()
    }

    companion object {
        /**
         * Created on first access under a lock, so concurrent first callers all get the same
         * instance. The constructor is still public, so other instances can also be made.
         */
        val instance: PermissionUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PermissionUtils()
        }
    }

    var mDialog: AlertDialog? = null

    val PERMISSION_APP_RUN = 10001 // 权限请求码

    /**
     * 获取网络权限
     */
    fun getInternetPermission(mPermissionInterface: PermissionInterface) {
        // The request runs against whichever activity is foremost at call time, which is not
        // necessarily the screen that made the call.
        val context = ActivityUtils.getTopActivity()
        context.getPermission(arrayOf(Manifest.permission.INTERNET),
            {
                LogUtils.d("网络权限已获取")
                mPermissionInterface.success()
            },
            {
                LogUtils.d("网络权限未获取")
                mPermissionInterface.fail()
            })
    }

    /**
     * 获取读取存储权限
     */
    fun getReadStoragePermission(mPermissionInterface: PermissionInterface) {
        val context = ActivityUtils.getTopActivity()
        context.getPermission(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
            {
                LogUtils.d("读取存储权限已获取")
                mPermissionInterface.success()
            },
            {
                LogUtils.d("读取存储权限未获取")
                mPermissionInterface.fail()
            })
    }

    /**
     * 获取写入存储权限
     */
    fun getWriteStoragePermission(mPermissionInterface: PermissionInterface) {
        val context = ActivityUtils.getTopActivity()
        context.getPermission(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            {
                LogUtils.d("写入存储权限已获取")
                mPermissionInterface.success()
            },
            {
                LogUtils.d("写入存储权限未获取")
                mPermissionInterface.fail()
            })
    }

    /**
     * 获取读取手机状态权限
     */
    fun getReadPhoneStatePermission(mPermissionInterface: PermissionInterface) {
        val context = ActivityUtils.getTopActivity()
        context.getPermission(arrayOf(Manifest.permission.READ_PHONE_STATE),
            {
                LogUtils.d("读取权限已获取")
                mPermissionInterface.success()
            },
            {
                LogUtils.d("必要权限未获取")
                mPermissionInterface.fail()
            })
    }

    /**
     * 获取摄像头权限
     */
    fun getCameraPermission(mPermissionInterface: PermissionInterface) {
        val context = ActivityUtils.getTopActivity()
        context.getPermission(arrayOf(Manifest.permission.CAMERA),
            {
                LogUtils.d("摄像头权限已获取")
                mPermissionInterface.success()
            },
            {
                LogUtils.d("摄像头权限未获取")
                mPermissionInterface.fail()
            })
    }

    /**
     * 获取定位信息权限
     */
    fun getLocationPermission(mPermissionInterface: PermissionInterface) {
        val context = ActivityUtils.getTopActivity()

        // Fine and coarse location go into a single call, so this method yields one success or
        // fail for the pair, and the interface cannot tell which of the two was decided.
        context.getPermission(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            {
                LogUtils.d("定位信息权限已获取")
                mPermissionInterface.success()
            },
            {
                LogUtils.d("定位信息权限未获取")
                mPermissionInterface.fail()
            })
    }

    /**
     * 获取文件系统装载权限
     */
    fun getUnMountFileSystemPermission(mPermissionInterface: PermissionInterface) {
        val context = ActivityUtils.getTopActivity()

        context.getPermission(arrayOf(Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS),
            {
                LogUtils.d("文件系统装载权限已获取")
                mPermissionInterface.success()
            },
            {
                LogUtils.d("文件系统装载权限未获取")
                mPermissionInterface.fail()
            })
    }


}
