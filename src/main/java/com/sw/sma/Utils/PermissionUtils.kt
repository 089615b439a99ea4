/*
 * Requests Android runtime permissions for callers and reports each outcome through the
 * PermissionInterface callback. Each request method builds an array of permission names, some
 * choosing it by SDK level, and passes it to getPermission with an activity, a success lambda and
 * a failure lambda. Each lambda logs a message and then calls success() or fail() on the caller's
 * callback. The class is used through one lazily created shared instance. getCameraPermission
 * first probes the camera with hasCameraPermission and skips the request when the probe works.
 */
package com.sw.sma.Utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.hardware.Camera
import android.os.Build
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.welbera.base.ktExt.getPermission
import kotlin.LazyThreadSafetyMode

class PermissionUtils {

    val PERMISSION_APP_RUN = 10001

    var mDialog : AlertDialog? = null

    companion object {
        /**
         * The instance is created on first access, and SYNCHRONIZED makes concurrent first
         * accesses get the same object. The JvmName keeps this property's getter from clashing on
         * the JVM with the getInstance() function below, which Java callers use.
         */
        @get:JvmName("instanceLazy") val instance: PermissionUtils by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PermissionUtils() }
        @JvmStatic fun getInstance() = instance
    }


    /**
     * 获取网络权限
     */
    fun getInternetPermission(mPermissionInterface: PermissionInterface) {
        // The activity is whichever one ActivityUtils reports as on top at call time, so the
        // request is tied to the screen the user currently sees.
        getPermission(
            ActivityUtils.getTopActivity(), arrayOf(
                Manifest.permission.INTERNET, // 网络权限
            ), {
                LogUtils.d("网络权限已获取")
                mPermissionInterface.success()
            }, {
                LogUtils.d("网络权限未获取")
                mPermissionInterface.fail()
            })
    }

    /**
     * 获取读取权限
     */
    fun getReadStoragePermission(mPermissionInterface: PermissionInterface) {
        getPermission(
            ActivityUtils.getTopActivity(), arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,// 读取权限
            ), {
                LogUtils.d("读取存储权限已获取")
                mPermissionInterface.success()
            }, {
                LogUtils.d("读取存储权限未获取")
                mPermissionInterface.fail()
            })
    }
    /**
     * 获取写入权限
     */
    fun getWriteStoragePermission(mPermissionInterface: PermissionInterface) {
        // Build.VERSION_CODES.R is API 30 (Android 11). For example, SDK 30 asks for
        // MANAGE_EXTERNAL_STORAGE, while SDK 29 asks for WRITE_EXTERNAL_STORAGE.
        var arrays = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            arrayOf(
                Manifest.permission.MANAGE_EXTERNAL_STORAGE,// SD卡读写权限 -- 安卓11及以上
            )
        } else {
            arrayOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE // SD卡读写权限 -- 安卓10及以下
            )
        }
        getPermission(
            ActivityUtils.getTopActivity(), arrays, {
                LogUtils.d("写入存储权限已获取")
                mPermissionInterface.success()
            }, {
                LogUtils.d("写入存储权限未获取")
                mPermissionInterface.fail()
            })
    }

    /**
     * 获取手机状态及存储权限
     */
    fun getReadPhoneStatePermission(mPermissionInterface: PermissionInterface) {
        // Same SDK split as the write-storage request, with the phone-state permission added ahead
        // of the storage entry. Success is only reported through the first lambda passed to
        // getPermission.
        var arrays = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            arrayOf(
                Manifest.permission.READ_PHONE_STATE, // 唯一表示，关于本设备的一些信息：如：checkout功能
                Manifest.permission.READ_PHONE_STATE, // 通话状态
                Manifest.permission.MANAGE_EXTERNAL_STORAGE,// SD卡读写权限 -- 安卓11及以上
            )
        } else {
            arrayOf(
                Manifest.permission.READ_PHONE_STATE, // 唯一表示，关于本设备的一些信息：如：checkout功能
                Manifest.permission.READ_PHONE_STATE, // 通话状态
                Manifest.permission.WRITE_EXTERNAL_STORAGE // SD卡读写权限 -- 安卓10及以下
            )
        }
        getPermission(
            ActivityUtils.getTopActivity(), arrays, {
                LogUtils.d("读取权限已获取")
                mPermissionInterface.success()
            }, {
                LogUtils.d("必要权限未获取")
                mPermissionInterface.fail()
            })
    }

    /**
     * 获取手机状态及存储权限
     */
    fun getReadPhoneStatePermission(
        mPermissionInterface: PermissionInterface,
        activity: Activity
    ) {
        // Builds the same list as the overload above, but uses the caller's activity instead of
        // the top activity.
        var arrays = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            arrayOf(
                Manifest.permission.READ_PHONE_STATE, // 唯一表示，关于本设备的一些信息：如：checkout功能
                Manifest.permission.READ_PHONE_STATE, // 通话状态
                Manifest.permission.MANAGE_EXTERNAL_STORAGE,// SD卡读写权限 -- 安卓11及以上
            )
        } else {
            arrayOf(
                Manifest.permission.READ_PHONE_STATE, // 唯一表示，关于本设备的一些信息：如：checkout功能
                Manifest.permission.READ_PHONE_STATE, // 通话状态
                Manifest.permission.WRITE_EXTERNAL_STORAGE // SD卡读写权限 -- 安卓10及以下
            )
        }
        getPermission(
            activity, arrays, {
                LogUtils.d("读取权限已获取")
                mPermissionInterface.success()
            }, {
                LogUtils.d("必要权限未获取")
                mPermissionInterface.fail()
            })
    }

    /**
     * 获取摄像头权限
     */
    fun getCameraPermission(mPermissionInterface: PermissionInterface) {
        // When the probe opens the camera, success() is called at once on the calling thread and
        // getPermission is never invoked. Otherwise CAMERA is requested normally.
        if (!hasCameraPermission()) {
            getPermission(
                ActivityUtils.getTopActivity(), arrayOf(
                    Manifest.permission.CAMERA, // 相机权限
                ), {
                    LogUtils.d("摄像头权限已获取")
                    mPermissionInterface.success()
                }, {
                    LogUtils.d("摄像头权限未获取")
                    mPermissionInterface.fail()
                })

        } else {
            mPermissionInterface.success()
        }
    }

    /**
     * 获取手机状态、相机及存储权限
     */
    fun getReadPhoneStateAndCameraPermission(mPermissionInterface: PermissionInterface) {
        // On API 30 and above the list also carries MANAGE_EXTERNAL_STORAGE. Below API 30 it holds
        // only phone state and camera, with no storage permission.
        var arrays = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            arrayOf(
                Manifest.permission.READ_PHONE_STATE, // 唯一表示，关于本设备的一些信息：如：checkout功能
                Manifest.permission.READ_PHONE_STATE, // 通话状态
                Manifest.permission.CAMERA, // 相机权限
                Manifest.permission.MANAGE_EXTERNAL_STORAGE,// SD卡读写权限 -- 安卓11及以上
            )
        } else {
            arrayOf(
                Manifest.permission.READ_PHONE_STATE, // 唯一表示，关于本设备的一些信息：如：checkout功能
                Manifest.permission.READ_PHONE_STATE, // 通话状态
                Manifest.permission.CAMERA, // 相机权限
            )
        }
        getPermission(
            ActivityUtils.getTopActivity(), arrays, {
                LogUtils.d("读取权限已获取")
                mPermissionInterface.success()
            }, {
                LogUtils.d("必要权限未获取")
                mPermissionInterface.fail()
            })
    }

    /**
     * 获取摄像头权限
     */
    fun getReadPhoneStateAndCameraPermission2(mPermissionInterface: PermissionInterface) {
        // Requests only CAMERA, and unlike getCameraPermission it does not probe the hardware
        // first.
        var arrays = arrayOf(
            Manifest.permission.CAMERA, // 相机权限
        )
        getPermission(
            ActivityUtils.getTopActivity(), arrays, {
                LogUtils.d("读取权限已获取")
                mPermissionInterface.success()
            }, {
                LogUtils.d("必要权限未获取")
                mPermissionInterface.fail()
            })
    }

    /**
     * Callers implement this callback. Every request method here connects success() to
     * getPermission's first lambda and fail() to its second lambda.
     */
    interface PermissionInterface {
        fun success();
        fun fail();
    }

    /**
     * 检查是否拥有相机权限
     */
    fun hasCameraPermission(): Boolean {
        // Probes access by actually opening the default camera instead of querying the permission
        // state. Any exception counts as false: a refused open, a camera busy elsewhere, or a null
        // return from Camera.open() that fails on the parameters access.
        var camera: Camera? = null
        return try {
            camera = Camera.open()
            val mParameters = camera.parameters
            // Writing the same parameters back makes the probe also need the camera to accept
            // configuration. A failure here also yields false.
            camera.parameters = mParameters
            true
        } catch (e: Exception) {
            false
        } finally {
            // Runs whether the probe returned or threw, so the camera is never left held by this
            // check. The variable stays null only when Camera.open() itself threw.
            camera?.let {
                it.release()
            }
        }
    }


    /**
     * 获取位置信息权限
     */
    fun getLocationPermission(mPermissionInterface: PermissionInterface) {
        // Fine and coarse location are asked for in one request, and the outcome for the pair goes
        // to the same single callback.
        getPermission(
            ActivityUtils.getTopActivity(), arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION, //精确位置（GPS）
                Manifest.permission.ACCESS_COARSE_LOCATION // 粗略位置（网络）
            ), {
                LogUtils.d("定位信息权限已获取")
                mPermissionInterface.success()
            }, {
                LogUtils.d("定位信息权限未获取")
                mPermissionInterface.fail()
            })
    }

    /**
     * 获取文件系统装载权限
     */
    fun getUnMountFileSystemPermission(mPermissionInterface: PermissionInterface) {
        // Requests MOUNT_UNMOUNT_FILESYSTEMS through the same top-activity path as the other
        // single-permission methods.
        getPermission(
            ActivityUtils.getTopActivity(), arrayOf(
                Manifest.permission.MOUNT_UNMOUNT_FILESYSTEMS, // 文件系统装载权限
            ), {
                LogUtils.d("文件系统装载权限已获取")
                mPermissionInterface.success()
            }, {
                LogUtils.d("文件系统装载权限未获取")
                mPermissionInterface.fail()
            })
    }



}
