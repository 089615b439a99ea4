/*
 * Reads QR codes from the camera or from a gallery image and routes each result through
 * scanQrCode. In login mode, a code that is not an app-login URL posts "scanQrCodeError" and
 * finishes. With no flag, the content goes to QRUtil.handleQRContent. With a flag, the caller is
 * answered through responseQRScan. The flag field marks an unanswered request and is cleared after
 * a reply, so onStop and the camera-error callback do not answer twice.
 */
package com.sw.sma.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Vibrator
import android.text.TextUtils
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.ImageUtil
import com.sw.sma.Utils.QRUtil
import com.privolin.config.Api
import kotlinx.android.synthetic.main.activity_qr.*

class QRActivity : BaseActivity<BaseViewModel>(), QRCodeView.Delegate {
    /**
     * 闪光灯是否已打开
     */
    var openLight = false
    // Non-empty while a requester still expects a reply via QRUtil.responseQRScan.
    var flag: String? = null
    var isLogin = false

    companion object {
        const val CODE_QR_LOGIN = 9998
        /**
         * The flag extra is only added when non-empty, and the intent is built on X5Cookies'
         * appContext, which must already be set.
         */
        fun openActivity(flag: String? = null, isLogin: Boolean? = false) {
            if (!flag.isNullOrEmpty()) {
                ActivityUtils.startActivity(Intent().apply {
                    putExtra("flag", flag)
                    putExtra("isLogin", isLogin)
                    setClass(X5Cookies.getInstance().appContext!!, QRActivity::class.java)
                })

            } else {
                ActivityUtils.startActivity(Intent(
                    X5Cookies.getInstance().appContext!!,
                    QRActivity::class.java
                ).apply { putExtra("isLogin", isLogin) })
            }
        }
    }

    override fun initLayout(): Int {
        return R.layout.activity_qr
    }

    override fun initViewModel(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initView() {

        // 必须继承QRCodeView.Delegate
        flag = null
        // flag is reset above so that only this launch's extras, read below, decide the mode.
        mZBarView?.setDelegate(this)
        mIvLight.setOnClickListener {
            // openLight mirrors the flashlight state, and each tap flips both the torch and the
            // icon.
            openLight = if (openLight) {
                mZBarView.closeFlashlight()
                mIvLight.setImageResource(R.drawable.icon_light_off)
                false
            } else {
                mZBarView.openFlashlight()
                mIvLight.setImageResource(R.drawable.icon_light_on)
                true
            }
        }
        mIvPhoto.setOnClickListener {
            PictureSelector//打开相册设置
                .create(this@QRActivity)
                .openGallery(PictureMimeType.ofImage())//全部： PictureMimeType.ofAll()   图片： PictureMimeType.ofImage()
                .maxSelectNum(1)// 最大图片选择数量
                .previewImage(true)// 是否可预览图片
                .forResult(PictureConfig.CHOOSE_REQUEST)//结果回调onActivityResult code
        }

        if (intent.hasExtra("flag")) {
            flag = intent.getStringExtra("flag")
        }
        if (intent.hasExtra("isLogin")) {
            isLogin = intent.getBooleanExtra("isLogin", false)
        }
        //聚焦框动画
        val animation = TranslateAnimation(0f, 0f, 100f, 900f)
        // The scan line moves 100 to 900 px in 1500 ms; repeatCount 1 plays it twice, and
        // onAnimationEnd restarts it, so it loops.
        animation.duration = 1500
        animation.repeatCount = 1
        mIvScanGb.startAnimation(animation)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                mIvScanGb.startAnimation(animation)
            }
        })
    }

    override fun onStart() {
        super.onStart()
        // The camera is opened here and released in onStop, so it is held only while the screen is
        // visible.
        mZBarView.startCamera()
        mZBarView.startSpotAndShowRect()
    }

    override fun onStop() {
        mZBarView.stopCamera()
        // Finishing with a flag still set sends an empty result, so the caller always gets one
        // reply; a real scan clears flag first.
        if (isFinishing && !flag.isNullOrEmpty()) {
            QRUtil.getInstance().responseQRScan(flag, "")
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Frees the scanner view's resources after the camera has already been stopped in onStop.
        mZBarView.onDestroy()
        super.onDestroy()
    }

    private fun vibrate() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.vibrate(200)
    }

    // Returns true only for a URL that starts with the release or test host's qrcode/init path and
    // contains "type=qrForAppLogin". For example, that prefix plus "type=other" is false, and any
    // other prefix is false.
    fun checkLoginQrCode(result: String?): Boolean {
        if (StringUtils.isEmpty(result)) {
            return false
        }
        when {
            result?.indexOf(
                "https://" + Api.getInstance().HOST_RELEASE + "/zsdyckserver/qrcode/init?"
            ) == 0 -> if (result.indexOf("type=qrForAppLogin") == -1) return false
            result?.indexOf(
                "https://" + Api.getInstance().HOST_TEST + "/zsdyckserver/qrcode/init?"
            ) == 0 -> if (result.indexOf("type=qrForAppLogin") == -1) return false
            else -> return false
        }
        return true
    }

    override fun onScanQRCodeSuccess(result: String?) {
        vibrate()
        scanQrCode(result)
    }

    private fun scanQrCode(result: String?) {
        // The login check runs first; if a flag was also set, finishing here leads onStop to send
        // it an empty reply.
        if (isLogin && !checkLoginQrCode(result)) {
            LiveEventBus.get<Any>("scanQrCodeError").post("")
            this.finish()
        } else if (flag.isNullOrEmpty()) {
            // With no requester, the content is handled in place and the activity stays open.
            QRUtil.getInstance().handleQRContent(this, result)
        } else {
            QRUtil.getInstance().responseQRScan(flag, result)
            // Clearing before finish stops onStop from sending a second, empty reply.
            flag = null
            this@QRActivity.finish()
        }

    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态，接入方也可以根据 isDark 的值来实现其他交互效果
        val tipText = mZBarView.scanBoxView.tipText
        if (isDark) {
            // The hint is appended only once, however often darkness is reported.
            if (!tipText.contains("\n环境过暗，请打开闪光灯")) {
                mZBarView.scanBoxView.tipText = tipText + "\n环境过暗，请打开闪光灯"
            }
        } else {
            // The hint is 12 characters including the newline, so a shorter tip cannot contain it.
            if (TextUtils.isEmpty(tipText) || tipText.length < 12) {
                return
            }
            val i: Int = tipText.indexOf("\n环境过暗，请打开闪光灯")
            if (i == -1) {
                return
            }
            // Keeps only the text before the hint, dropping the hint and anything after it.
            val substring = tipText.substring(0, i)
            mZBarView.scanBoxView.tipText = substring
        }
    }

    /**
     * 打开相机出错的回调
     */
    override fun onScanQRCodeOpenCameraError() {
        LogUtils.e("打开相机出错")
        // The requester gets an empty reply once; the activity itself stays open.
        if (!flag.isNullOrEmpty()) {
            QRUtil.getInstance().responseQRScan(flag, "")
            flag = null
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only gallery picks reach here; cancelled picks and other request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            val selectList: MutableList<LocalMedia>? =
                PictureSelector.obtainMultipleResult(data)
            LogUtils.d("相册返回 " + selectList?.size)
            if (selectList != null && selectList.size > 0) {
                // Only the first pick is decoded, since selection is capped at 1; a null result is
                // ignored, so nothing is routed.
                val imgPath = ImageUtil.getInstance().scanningImage(
                    selectList[0].androidQToPath
                )
                if (imgPath != null) {
                    scanQrCode(imgPath)
                }
            }
        }
    }

    override fun initLiveData() {
    }
}
