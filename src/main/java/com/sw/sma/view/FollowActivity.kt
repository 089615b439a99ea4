/*
 * Saves a picture of the follow layout to the gallery. A button click asks for write-storage
 * permission. When permission is granted, a background task captures mLayoutFollowView as a bitmap
 * and saves it as "wechat_QR.jpg". The result is then shown in a Snackbar; if permission is
 * denied, a toast is shown instead.
 */
package com.sw.sma.view

import android.os.Environment
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SnackbarUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.R
import com.sw.sma.Utils.ImageUtil
import com.sw.sma.Utils.PermissionUtils
import kotlinx.android.synthetic.main.activity_follow.*

class FollowActivity : BaseActivity<BaseViewModel>() {

    override fun initLayout(): Int? {
        return R.layout.activity_follow

    }

    override fun initViewModel(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }


    override fun initLiveData() {
    }

    override fun initView() {

        // The whole save flow starts only after the permission callback reports success.
        mBtnSaveFollowPhoto.setOnClickListener {
            PermissionUtils.getInstance()
                .getWriteStoragePermission(object : PermissionUtils.PermissionInterface {
                    override fun success() {
                        // executeBySingle runs the capture and save on a single background thread,
                        // and ThreadUtils delivers onSuccess on the main thread for the Snackbar.
                        ThreadUtils.executeBySingle(object :
                            ThreadUtils.SimpleTask<Boolean>() {
                            override fun doInBackground(): Boolean? {
                                // Any exception, including a null bitmap failing the !! check, is
                                // caught and turned into a false result.
                                try {
                                    val bitmap = ImageUtil.getInstance()
                                        .captureView(mLayoutFollowView)
                                    val saveImageToGallery = ImageUtil.getInstance()
                                        .saveImageToGallery(
                                            this@FollowActivity,
                                            bitmap!!,
                                            "wechat_QR.jpg"
                                        )
                                    LogUtils.d("保存图片结果 $saveImageToGallery")
                                    return saveImageToGallery
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                return false
                            }

                            override fun onSuccess(isSaveSuccess: Boolean?) {
                                // Logs the app-specific pictures directory; the path is null when
                                // external storage is unavailable.
                                LogUtils.d("保存图片地址 ${this@FollowActivity.applicationContext.getExternalFilesDir(
                                    Environment.DIRECTORY_PICTURES)?.path}")
                                val with = SnackbarUtils.with(contentView).setDuration(0)
                                // doInBackground always returns true or false, never null, so
                                // isSaveSuccess is not null here.
                                if (isSaveSuccess!!) {
                                    with.setMessage("保存成功").showSuccess()
                                } else with.setMessage("保存失败").showError()
                            }
                        })
                    }

                    override fun fail() {
                        // Denied permission ends the flow with a short toast and no capture.
                        ToastUtils.showShort("没有权限保存")
                    }
                })
        }
    }

}
