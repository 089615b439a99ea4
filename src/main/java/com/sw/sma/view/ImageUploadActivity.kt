/*
 * Collects photos of the front and back of an ID card, taken with the ID-card camera or picked
 * from the gallery, shows them, and hands both paths to the view model. A tap on either side
 * records that side in direction and opens a two-option dialog. The camera or gallery result
 * returns through onActivityResult, which stores the path for that side and loads it into the
 * matching image view. The Next button requires both paths before calling uploadImgFrontAndBack.
 * The recognition result observer turns a successful result into a JavaScript call posted on the
 * "jsFun" event channel, and closes the activity whatever the outcome.
 */
package com.sw.sma.view

import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.donkingliang.imageselector.utils.ImageSelector
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.sw.sma.R
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.FullscreenDialog
import com.sw.sma.Utils.PermissionUtils
import com.sw.sma.viewModel.ImgUploadViewModel
import com.wildma.idcardcamera.camera.IDCardCamera
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

class ImageUploadActivity : BaseActivity<ImgUploadViewModel>(), CoroutineScope, View.OnClickListener {
    private lateinit var job: Job
    /**
     * Request code for the gallery picker. Camera results are matched by the IDCardCamera side
     * constants instead.
     */
    val IMAGE_SELECTED_CODE:Int = 0x111
    var dialog: FullscreenDialog? = null
    private var frontPath: String? = ""
    private var reversePath: String? ="" //相册选取方式的正反面
    /**
     * Stays -1 until a side is tapped. A gallery result arriving with -1 matches neither branch in
     * onActivityResult and is ignored.
     */
    private var direction:Int = -1
    /**
     * Combines the IO dispatcher with job, so reading it before initLiveData has created job
     * throws, because job is lateinit.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job
    override fun initLayout(): Int? {
        return R.layout.activity_image_upload
    }

    override fun initViewModel(): Class<ImgUploadViewModel>? {
        return ImgUploadViewModel::class.java
    }

    override fun initLiveData() {
        job = Job()
        viewModel?.myResult?.observe(this, Observer {
            Utils.getInstance().dismissLoadingDialog()
            ToastUtils.showLong(it)
        })
        viewModel?.idCardOCRResultLiveData?.observe(this, Observer {
            try {
                Utils.getInstance().dismissLoadingDialog()
                // A null result, a null code or a code of "0" all count as failed recognition.
                if (it == null || it.code == null || it.code == "0") {
                    ToastUtils.showLong("识别失败，请重新上传")
                    return@Observer
                }
                // Name and ID number must both be present. Validity dates are passed on even when
                // empty.
                if (TextUtils.isEmpty(it.data?.idNumber) || TextUtils.isEmpty(it?.data?.name)) {
                    ToastUtils.showLong("识别失败，请重新上传")
                } else {
                    val jsonObj = JSONObject()
                    jsonObj.put("name", it?.data?.name)
                    jsonObj.put("idNumber", it?.data?.idNumber)
                    jsonObj.put("validFrom", it?.data?.validFrom)
                    jsonObj.put("validTo", it?.data?.validTo)
                    var results = jsonObj.toJSONString()
                    // The JSON sits inside a single-quoted JavaScript literal, so it is escaped
                    // first. For example, {"name":"A"} is posted as
                    // ocrIdCardResult('{\"name\":\"A\"}').
                    LiveEventBus
                        .get("jsFun", String::class.java)
                        .post("ocrIdCardResult('${escapeJsString(results)}')")
                }
            } catch (e: Exception) {
                ToastUtils.showLong("识别失败，请重新上传")
            } finally {
                // Runs on every path, including the early return@Observer and caught exceptions,
                // so any recognition result closes the activity.
                finish()
            }
        })
    }



    /**
     * Copies value one character at a time, replacing characters that could end or break a
     * single-quoted script string.
     */
    private fun escapeJsString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '<', '>', '\u2028', '\u2029' -> sb.append(String.format("\\u%04x", c - '\u0000'))
                else -> if (c < ' ') sb.append(String.format("\\u%04x", c - '\u0000')) else sb.append(c)
            }
        }
        return sb.toString()
    }

    override fun initView() {
        findViewById<AppCompatImageView>(R.id.mImageFront).setOnClickListener(this)
        findViewById<LinearLayoutCompat>(R.id.mLayoutFront).setOnClickListener(this)

        findViewById<AppCompatImageView>(R.id.mImageReserve).setOnClickListener(this)
        findViewById<LinearLayoutCompat>(R.id.mLayoutReserve).setOnClickListener(this)

        findViewById<AppCompatImageButton>(R.id.mBtnCameraFr).setOnClickListener(this)
        findViewById<AppCompatImageButton>(R.id.mBtnCameraRe).setOnClickListener(this)

        findViewById<AppCompatButton>(R.id.mBtnNext).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.mBtnCancel).setOnClickListener(this)

        window.decorView.requestLayout()
    }
    private fun showSelectDialog() {
            // The first listener handles the camera option and the second handles the gallery
            // option. Each starts a permission request and then closes the dialog without waiting
            // for the result.
            dialog = DialogUtils.createSingleChoose(this, "拍摄", "从相册选择", View.OnClickListener {
                PermissionUtils.getInstance().getCameraPermission(object : PermissionUtils.PermissionInterface {
                    override fun success() {
                        requestCamera()
                    }

                    override fun fail() {
                    }
                })
                dialog?.dismiss()
            }, View.OnClickListener {
                PermissionUtils.getInstance().getReadPhoneStateAndCameraPermission(object : PermissionUtils.PermissionInterface {
                    override fun success() {
                        // Single selection with a maximum of one image, so the result list holds
                        // one path.
                        ImageSelector.builder()
                            .useCamera(false) // 设置是否使用拍照
                            .setSingle(true)  //设置是否单选
                            .canPreview(true) //是否可以预览图片
                            .setMaxSelectCount(1)
                            .start(this@ImageUploadActivity, IMAGE_SELECTED_CODE) // 打开相册
                    }

                    override fun fail() {
                    }
                })
                dialog?.dismiss()
            })?.apply {
                show()
            }
    }


    internal fun requestCamera() {
        // Uses the side stored by onClick. The dialog only opens after that value has been set.
        IDCardCamera.create(this).openCamera(direction)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera or picker returns no Intent, which leaves both paths unchanged.
        if (data == null) {
            return
        }
        if (requestCode==IMAGE_SELECTED_CODE) { //相册选取
            // The side comes from direction here, because the gallery request code does not say
            // which side it is for.
            val images = data.getStringArrayListExtra("select_result")
            when (direction) {
                IDCardCamera.TYPE_IDCARD_FRONT -> {
                    frontPath = images?.get(0)
                    Glide.with(this).load(frontPath).into(findViewById<AppCompatImageView>(R.id.mImageFront))
                    findViewById<LinearLayoutCompat>(R.id.mLayoutFront).visibility = View.GONE
                }
                IDCardCamera.TYPE_IDCARD_BACK -> {
                    reversePath = images?.get(0)
                    Glide.with(this).load(reversePath).into(findViewById<AppCompatImageView>(R.id.mImageReserve))
                    findViewById<LinearLayoutCompat>(R.id.mLayoutReserve).visibility = View.GONE
                }
            }
        }else if (requestCode == IDCardCamera.TYPE_IDCARD_FRONT) {
            //身份证正面相机
            findViewById<LinearLayoutCompat>(R.id.mLayoutFront).visibility = View.GONE
            // The camera reports its result under the side constant, so requestCode alone picks
            // the side.
            frontPath = IDCardCamera.getImagePath(data)
            Glide.with(this).load(frontPath).into(findViewById<AppCompatImageView>(R.id.mImageFront))
        } else if (requestCode == IDCardCamera.TYPE_IDCARD_BACK) {
            //身份证反面相机
            findViewById<LinearLayoutCompat>(R.id.mLayoutReserve).visibility = View.GONE
            reversePath = IDCardCamera.getImagePath(data)
            Glide.with(this).load(reversePath).into(findViewById<AppCompatImageView>(R.id.mImageReserve))
        }
    }
    override fun onResume() {
        super.onResume()
        // Portrait orientation is reapplied every time the activity resumes.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        findViewById<LinearLayoutCompat>(R.id.mContent).requestLayout()
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mLayoutFront, R.id.mImageFront, R.id.mBtnCameraFr -> {
                showSelectDialog()
                // This runs after showSelectDialog returns, but the dialog has only been shown, so
                // direction is set before the user can choose an option.
                direction = IDCardCamera.TYPE_IDCARD_FRONT
            }
            R.id.mLayoutReserve, R.id.mImageReserve, R.id.mBtnCameraRe -> {
                showSelectDialog()
                direction = IDCardCamera.TYPE_IDCARD_BACK
            }
            R.id.mBtnNext -> {
                // TextUtils.isEmpty is true for null as well as "", so after this check the !!
                // below cannot throw.
                if (TextUtils.isEmpty(frontPath)||TextUtils.isEmpty(reversePath)) {
                    com.blankj.utilcode.util.ToastUtils.showLong("请上传身份证照片")
                    return
                }
                val params = hashMapOf<String, String>()
                params.put("front", frontPath!!)
                params.put("back", reversePath!!)
                viewModel?.uploadImgFrontAndBack(this, params)
            }
            R.id.mBtnCancel -> {
                // Cancel closes the screen without posting anything to the event channel.
                finish()
            }
        }
    }
}
