/*
 * Hosts a web page in an X5WebView and answers the page's native requests, which arrive as
 * LiveEventBus events and go back as JavaScript calls through the "jsFun" and "jsFun2" events. For
 * an image request, the "getImage" handler checks the JSON and saves compressLevel, type and
 * picCount in fields. It then starts the album picker or the camera, and onActivityResult reads
 * those same fields to build the Base64 answer. So only one image request should be open at a
 * time. SM4 requests are checked here and passed to PostModelUtils, and the "resultSm4" event
 * carries the text back to resultSm4. initView sets up the page, and onDestroy undoes its bus
 * registration.
 */
package com.sw.sma.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Message
import android.provider.MediaStore
import android.view.View
import androidx.core.content.FileProvider
import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONArray
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.donkingliang.imageselector.utils.ImageSelector
import com.jeremyliao.liveeventbus.LiveEventBus
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.welbera.base.util.ActivityUtils
import com.welbera.base.util.SpUtils
import com.welbera.base.util.progress.Utils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.BiometricVerifyUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.DialogUtils
import com.sw.sma.Utils.FullscreenDialog
import com.sw.sma.Utils.ImageUtil
import com.sw.sma.Utils.MyUtil
import com.sw.sma.Utils.PermissionUtils
import com.sw.sma.Utils.PostModel.PostModelUtils
import com.sw.sma.Utils.UserUtil
import com.sw.sma.javaScriptInterFace.WebJavaScriptInterFace
import com.sw.sma.javaScriptInterFace.registerWebViewBus
import com.sw.sma.javaScriptInterFace.unRegisterWebViewBus
import com.sw.sma.widget.X5WebView
import com.privolin.config.Api
import com.tencent.smtt.sdk.WebSettings
import com.pribelio.sw.http_util.http.HttpUtil
import java.io.File
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MyWebActivity : BaseWebViewFileActivity<BaseViewModel>(),CoroutineScope {

    /**
     * Every launch in this class runs on the IO dispatcher, so image compression in
     * onActivityResult stays off the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    override fun initLayout(): Int? {
        return R.layout.activity_real_name_auth
    }

    override fun initViewModel(): Class<BaseViewModel>? {
        return BaseViewModel::class.java
    }

    override fun initLiveData() {
        LogUtils.d("X5Cookies.instance.getAppContext()?.cacheDir = ${X5Cookies.instance.getAppContext()?.cacheDir}")

        LiveEventBus.get("jsFun", String::class.java)
            .observe(this, Observer { jsFun ->
                var webView = findViewById<X5WebView>(R.id.webView)
                // Wrapping the script in "javascript:(…)" makes loadUrl run it in the current page
                // instead of navigating. Any text posted to "jsFun" is run as page script.
                webView?.loadUrl("javascript:($jsFun)")
            })

        LiveEventBus.get("jsFun2", String::class.java)
            .observe(this, Observer { jsFn2 ->
                var webView = findViewById<X5WebView>(R.id.webView)
                // Same as "jsFun", but uses evaluateJavascript with no result callback.
                // resultGetImage sends its answers this way.
                webView?.evaluateJavascript("javascript:($jsFn2)",null)
            })

        LiveEventBus.get("getImage", String::class.java)
            .observe(this, Observer { data ->
                if (com.blankj.utilcode.util.ActivityUtils.getTopActivity() !is MyWebActivity) return@Observer
                // Each failed check answers with code "020011" and stops, so the page always gets
                // a reply for bad input.
                if (data.isEmpty()){
                    resultGetImage("020011","请求参数错误",null)
                    return@Observer
                }
                var jData = JSONObject.parseObject(data)

                if (!jData.containsKey("compressLevel")){
                    resultGetImage("020011","请求参数错误",null)
                    return@Observer
                }
                // Kept in a field because onActivityResult needs it later to compress the chosen
                // images.
                compressLevel = jData.getIntValue("compressLevel")
                // Read later as a list of allowed extensions joined by ";". The check is a
                // case-insensitive substring match: with "jpg;png", a "png" file passes and a
                // "gif" file is rejected.
                type = if (jData.containsKey("type")){
                    jData.getString("type")
                }else{
                    ""
                }
                if (!jData.containsKey("sourceType")){
                    resultGetImage("020011","请求参数错误",null)
                    return@Observer
                }
                // "1" opens the album with 1 to 9 images and "2" opens the camera. Any other value
                // shows a dialog that lets the user pick between the two.
                if (jData.getString("sourceType") == "1"){
                    if (!jData.containsKey("count") || jData.getIntValue("count") < 1 || jData.getIntValue("count") > 9  ){
                        resultGetImage("020011","请求参数错误",null)
                        return@Observer
                    }
                    getImage(1,jData.getIntValue("count"),"")
                }else if (jData.getString("sourceType") == "2"){
                    if (!jData.containsKey("camera")){
                        resultGetImage("020011","请求参数错误",null)
                        return@Observer
                    }
                    // Camera "2" and "1" set different facing extras in requestCamera.
                    if (jData.getString("camera") != "1" && jData.getString("camera") != "2"){
                        resultGetImage("020011","请求参数错误",null)
                        return@Observer
                    }
                    getImage(2,0,jData.getString("camera"))
                }else {
                    // The dialog is stored in the field so each click listener can dismiss it
                    // after starting its source. The camera choice always passes camera "1".
                    dialog = DialogUtils.createSingleChoose(this, "拍摄", "从相册选择",
                            View.OnClickListener {
                                getImage(2,0,"1")
                                dialog?.dismiss()
                            },
                            View.OnClickListener {
                                getImage(1,jData.getIntValue("count"),"")
                                dialog?.dismiss()
                            }
                    )
                    dialog?.show()
                }
            })

        LiveEventBus.get("closePage", String::class.java)
            .observe(this, Observer { data ->
                finish()
            })


        LiveEventBus.get("fourKey", String::class.java)
            .observe(this, Observer { data ->
                UserUtil.getFourkey(this, object : UserUtil.OnGetFourkeyCallBack {
                    override fun onSuccess(fourkey: String) {
                        LiveEventBus.get("jsFun", String::class.java)
                            .post("fourkeyResult('${fourkey}')")
                    }

                    override fun onFail() {
                        ToastUtils.showLong("修改密码失败")
                    }

                })
            })

        // The event text is parsed as JSON and given to UserUtil.updatePwd.
        LiveEventBus.get("resd", String::class.java).observe(this, Observer { resd ->

            var jData = JSON.parseObject(resd)
            UserUtil.updatePwd(this, jData, object : UserUtil.OnCheckInfoCallBack {
                override fun onSuccess() {
                    // After a successful password change, the saved login type is set to 1. All
                    // three biometric entries are cleared and closed, and then the page is closed.
                    SpUtils.setParam(com.blankj.utilcode.util.ActivityUtils.getTopActivity(),"lastLoginType",1)

                    BiometricVerifyUtil.setBioFaceVerifyInfo("")
                    BiometricVerifyUtil.setBioFingerPrintVerifyInfo("")
                    BiometricVerifyUtil.setBioGestureOpenInfo("")
                    // Both callbacks are empty, so the page closes whether or not closing
                    // succeeds.
                    BiometricVerifyUtil.closeBioAll("1,2,3",{

                    },{

                    })
                    finish()
                    ToastUtils.showLong("登录密码修改成功，快捷登录功能如要使用需重新开启")
                }

                override fun onFail() {

                }

            })
        })

        LiveEventBus.get("callInterface", String::class.java).observe(this, Observer { data ->

            if (ActivityUtils.getTopActivity() !is MyWebActivity) return@Observer
            var jData = JSON.parseObject(data)

            UserUtil.callInterface(this, jData, object : UserUtil.OnGetFourkeyCallBack {
                override fun onSuccess(fourkey: String) {
                    // The request's "resultName" field is used as the JavaScript function name. A
                    // request with {"resultName":"cb"} gets back cb('<value>').
                    LiveEventBus.get("jsFun", String::class.java)
                        .post("${jData.getString("resultName")}('${fourkey}')")
                }

                override fun onFail() {

                }

            })
        })


        //sm4
        LiveEventBus.get("SM4SymEnDecrypt", String::class.java)
                .observe(this, Observer { data ->
                    if (com.blankj.utilcode.util.ActivityUtils.getTopActivity() !is MyWebActivity) return@Observer
                    // All parameter errors reply through resultSm4 with "020011", so the page's
                    // resultSM4SymEnDecrypt handler sees them.
                    if (data.isEmpty()){
                        resultSm4("020011","请求参数错误",null)
                        return@Observer
                    }
                    var jData = JSONObject.parseObject(data)

                    if (!jData.containsKey("mode")){
                        resultSm4("020011","请求参数错误",null)
                        return@Observer
                    }

                    if (!jData.containsKey("model")){
                        resultSm4("020011","请求参数错误",null)
                        return@Observer
                    }

                    var iv :String? = null

                    // A model of 0 needs no iv, and iv is sent on as null. Any other model needs
                    // an iv of exactly 16 characters.
                    if (jData.getIntValue("model") != 0){
                        if (!jData.containsKey("iv")){
                            resultSm4("020011","请求参数错误",null)
                            return@Observer
                        }

                        if (jData.getString("iv").length != 16){
                            resultSm4("020011","请求参数错误",null)
                            return@Observer
                        }
                        iv = jData.getString("iv")
                    }

                    if (!jData.containsKey("data")){
                        resultSm4("020011","请求参数错误",null)
                        return@Observer
                    }

                    // The data length must be a multiple of 16: 32 characters pass, 20 fail.
                    // Zero-length data also passes this check.
                    if (jData.getString("data").length % 16 != 0) {
                        resultSm4("020011","请求参数错误",null)
                        return@Observer
                    }

                    if (!jData.containsKey("key")){
                        resultSm4("020011","请求参数错误",null)
                        return@Observer
                    }

                    // The key must be exactly 16 characters, the same length as the iv.
                    if (jData.getString("key").length != 16) {
                        resultSm4("020011","请求参数错误",null)
                        return@Observer
                    }

                    // The answer does not come back from this call. It arrives later as a
                    // "resultSm4" event, handled below.
                    PostModelUtils.getInstance(this).SM4SymEnDecrypt(jData.getIntValue("mode"),jData.getIntValue("model"),
                        jData.getString("data"),jData.getString("key"),iv)
                })

        //sm4
        LiveEventBus.get("resultSm4", String::class.java)
                .observe(this, Observer { text ->
                    if (com.blankj.utilcode.util.ActivityUtils.getTopActivity() !is MyWebActivity) return@Observer

                    // The event text goes back as a success with code "0", in the data array.
                    resultSm4("0","请求成功",text)
                })
    }

    var dialog: FullscreenDialog? = null
    /**
     * One fixed file in external storage is reused for every camera capture. requestCamera deletes
     * and recreates it each time.
     */
    private  val filePath: String = Environment.getExternalStorageDirectory().getPath() + File.separator + "output_image.jpg"
    /**
     * Request code matched in onActivityResult to pick the camera branch. REQUEST_CODE (1999)
     * marks the album picker.
     */
    val CAMERA_GET_IMAGE = 1111
    private var imageUri:Uri? = null
    var images: ArrayList<String>? = null
    var compressLevel = 0
    var type = ""
    var picCount = 0
    /**
     * Builds {"code","msg","data"?} with org.json and passes the text through MyUtil.formatJson.
     * It then sends it on "jsFun2" as resultImages('…'), wrapped in single quotes.
     */
    private fun resultGetImage(code:String,msg:String,data: org.json.JSONObject?){
        val resultJson = org.json.JSONObject()

        resultJson.put("code", code)
        resultJson.put("msg", msg)

        if (data != null) {
            resultJson.put("data", data)
        }

        var resultJsonStr: String = resultJson.toString()
        resultJsonStr = MyUtil.getInstance().formatJson(resultJsonStr)
        LiveEventBus.get("jsFun2", String::class.java)
                .post("resultImages('${resultJsonStr}')")
    }

    private fun getImage(sourceType: Int,count: Int,camera:String){
        // Saved so a picker that reopens after a type rejection in onActivityResult asks for the
        // same count.
        picCount = count
        PermissionUtils.getInstance().getReadPhoneStateAndCameraPermission(object : PermissionUtils.PermissionInterface {
            override fun success() {
                // Album path: a multi-select picker without its own camera button, capped at
                // count. Its result comes back under REQUEST_CODE.
                if (sourceType == 1){

                    var builder = ImageSelector.builder().useCamera(false) // 设置是否使用拍照
                        .setSingle(false) //设置是否单选
                        .canPreview(true) //是否可以预览图片
                        .setMaxSelectCount(count)
                    builder.start(this@MyWebActivity, REQUEST_CODE)
                }else {
                    requestCamera(camera)
                }
            }

            override fun fail() {
                // The page gets code "1" when permission is refused, as well as the toast.
                resultGetImage("1","用户不授权相机或文件读写权限",null)
                ToastUtils.showShort("需要摄像头和文件读写权限")
            }

        })
    }

    private  val REQUEST_CODE: Int = 1999 //选择图片请求码
    private fun  requestCamera(camera:String) {
        // The parent folder is created if needed, and the old capture is deleted and recreated
        // empty. The camera then writes into a fresh file at the same path.
        val mOutputFile = File(filePath)
        try {
            if (!mOutputFile.getParentFile().exists()) {
                mOutputFile.getParentFile().mkdirs()
            }
            if (mOutputFile.exists()) {
                mOutputFile.delete()
            }
            mOutputFile.createNewFile()

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                imageUri = FileProvider.getUriForFile(this,
                        Api.instance.getPackage()+".fileprovider", mOutputFile)
            } else {
                // imageUri is kept in a field because the camera result intent does not carry it
                // back. onActivityResult reads it from here.
                imageUri = Uri.fromFile(mOutputFile)
            }
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            if (camera=="2"){
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1)
            }else{
                intent.putExtra("android.intent.extras.CAMERA_FACING", 2)
            }
            startActivityForResult(intent, CAMERA_GET_IMAGE);
        } catch (e: IOException) {
            e.printStackTrace();
            // An IOException while preparing the file is reported to the page as code "1", and the
            // camera is not started.
            resultGetImage("1","相机启动失败",null)
            return
        }
    }

    private fun resultSm4(code:String,msg:String,data:String?){

        val jSONObject = JSONObject()

        jSONObject.put("code",code)
        jSONObject.put("msg",msg)

        if (data != null){

            val jSONArray  = JSONArray()
            jSONArray.add(data)
            jSONObject.put("data",jSONArray)
        }

        // Serializing twice turns the JSON object into a quoted, escaped string literal. The page
        // then gets resultSM4SymEnDecrypt("{\"code\":\"0\",…}") with a string argument rather than
        // an object.
        val resultStr = JSONObject.toJSONString(JSONObject.toJSONString(jSONObject))
        LiveEventBus.get("jsFun", String::class.java)
            .post("resultSM4SymEnDecrypt(${resultStr})")
    }

    override fun initView() {
        // The back button steps back in web history and only closes the screen when there is none.
        findViewById<View>(R.id.mViewBack)?.setOnClickListener {
            if (findViewById<X5WebView>(R.id.webView)?.canGoBack()==false) {
                finish()
            }
            else {
                findViewById<X5WebView>(R.id.webView).goBack()
            }
        }
        // Exposes the bridge object to page script under the name "android".
        findViewById<X5WebView>(R.id.webView).addJavascriptInterface(WebJavaScriptInterFace(findViewById<X5WebView>(R.id.webView), javaClass, this), "android");

        getTitleBar()?.setTitle(intent.getStringExtra("title"))
        // The title bar shows unless the caller passes titleShow=false.
        getTitleBar()?.setVisibility(if(intent.getBooleanExtra("titleShow", true)) View.VISIBLE else View.GONE)
        // The "url" extra is required: the !! throws if it is missing. It is only stored here and
        // loaded later by the timer below.
        findViewById<X5WebView>(R.id.webView).initDefaultURL(intent.getStringExtra("url")!!)
        findViewById<X5WebView>(R.id.webView).setWebViewClient(object : CASWebViewClient(findViewById<X5WebView>(R.id.webView),10*1000L) {
            override fun onPageStarted(
                view: com.tencent.smtt.sdk.WebView,
                url: String, favicon: Bitmap?
            ) {
                LogUtils.d("WebViewClient-onPageStarted() - $url")
                super.onPageStarted(view, url, favicon)
                // Keeps the URL of the most recent page start.
                mPageStartedUrl = url
                // The loading dialog shows only for network pages, not for other schemes such as
                // javascript:.
                if(url.startsWith("http") || url.startsWith("https")) {
                    Utils.getInstance()
                        .showLoadingDialog((this@MyWebActivity))
                }
            }

            override fun shouldOverrideUrlLoading(
                webView: com.tencent.smtt.sdk.WebView,
                url: String
            ): Boolean {
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false
            }
        })
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            com.tencent.smtt.sdk.CookieManager.getInstance().setAcceptThirdPartyCookies(findViewById<X5WebView>(R.id.webView), true);
        }
        var webSettings :  WebSettings = findViewById<X5WebView>(R.id.webView).getSettings()
        var userAgent = webSettings.getUserAgentString()
        // Native HTTP requests copy the WebView's User-Agent so the server sees one client.
        HttpUtil.setUserAgent(userAgent)
        LogUtils.d("User-Agent",userAgent)
        // The first load waits 1000 ms. Timer tasks run on a background thread, so the dialog and
        // the load are posted to the UI thread.
        java.util.Timer().schedule(object : java.util.TimerTask() {
            override fun run() {
                ThreadUtils.runOnUiThread(Runnable {
                    Utils.getInstance()
                        .showLoadingDialog(this@MyWebActivity)
                    findViewById<X5WebView>(R.id.webView).loadDefaultURL();
                })
            }
        }, 1000)
        // Paired with unRegisterWebViewBus in onDestroy. That call runs before super.onDestroy so
        // the bus lets go of this page first.
        registerWebViewBus(this,findViewById<X5WebView>(R.id.webView))
    }

    override fun onDestroy() {
        unRegisterWebViewBus(this)
        super.onDestroy()
    }
    override fun onBackPressed() {
        val webView = findViewById<X5WebView>(R.id.webView)
        // System back goes through web history first, like the title bar back button.
        if (webView != null && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }



    override fun initWebContext(): X5WebView {
        return findViewById<X5WebView>(R.id.webView)
    }

    var lastURL :String = ""
    private var mPageStartedUrl :String? = null
    private var linkName :String = ""


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d("TEST onActivityResult $requestCode")
        // The camera branch decodes the file behind imageUri and Base64-encodes it at
        // compressLevel. It answers with an imgList of exactly one jpg entry.
        if (requestCode == CAMERA_GET_IMAGE) {
            if (resultCode == RESULT_OK) {
                val resultJson = org.json.JSONObject()
                val imgList = ArrayList<org.json.JSONObject>()

                //uri-->bitmap
                val bitmap = contentResolver.openInputStream(imageUri!!)?.use { BitmapFactory.decodeStream(it) }
                if (bitmap != null) {

                    val imgJson = org.json.JSONObject()
                    imgJson.put("format","jpg")
                    // Encoding runs on the main thread here, unlike the album branch under
                    // REQUEST_CODE.
                    imgJson.put("img",ImageUtil.getInstance().imageToBase64(bitmap,compressLevel))
                    imgList.add(imgJson)
                    resultJson.put("imgList", imgList)

                    resultGetImage("0","请求成功", resultJson)
                }
            } else {
                // 拍照取消
                resultGetImage("1","用户取消拍照",null)
            }
        }else if(requestCode == PictureConfig.CHOOSE_REQUEST){
            // The PictureSelector branch handles its selection result. An empty or missing list is
            // treated as a cancel.
            val selectList: List<LocalMedia>? = PictureSelector.obtainMultipleResult(data)

            LogUtils.d("相册返回 ${selectList?.size}")
            if (selectList !=null && selectList.size > 0){
                val resultJson = org.json.JSONObject()
                val imgList = ArrayList<org.json.JSONObject>()
                selectList?.let {
                    for ( i in selectList.indices){

                        val imgJson = org.json.JSONObject()
                        val path = selectList[i].androidQToPath
                        // The format is the text after the last dot. A path with no dot gives the
                        // whole path.
                        var format = path.substring(path.lastIndexOf(".")+1)
                        imgJson.put("format",format)

                        // At the first file whose extension is not in type, the user sees the
                        // allowed list and the picker reopens with the saved picCount. Nothing is
                        // sent this round, so the page's only reply comes from the next selection.
                        if (!StringUtils.isEmpty(type) &&type.toLowerCase().indexOf(format.toLowerCase()) == -1){
                            var typeStr = type.replace(";","、")
                            // Drops one trailing separator: "jpg;png;" becomes "jpg、png".
                            if (typeStr.lastIndexOf("、") == typeStr.length -1){
                                typeStr = typeStr.substring(0,typeStr.length-1)
                            }
                            ToastUtils.showShort("仅支持上传"+typeStr+"格式的图片")
                            getImage(1,picCount,"")
                            return
                        }

                        imgJson.put("img", ImageUtil.getInstance().imageToBase64(path, compressLevel,format))
                        imgList.add(imgJson)
                    }
                }
                resultJson.put("imgList", imgList)
                resultGetImage("0","请求成功", resultJson)
            }else{
                resultGetImage("1","用户取消图片选择",null)
            }

        } else if (requestCode == REQUEST_CODE) {
            if (data != null) { //判断是否选择图片
                // The ImageSelector picker returns the chosen file paths under "select_result". A
                // null intent means the user backed out.
                images = data.getStringArrayListExtra("select_result")

                val msg = Message()
                msg.what = 0
                msg.obj = images
                // The dialog stays up while the coroutine compresses every image.
                Utils.getInstance()
                    .showLoadingDialog(this, "图片上传中")
                // Compression runs on the IO dispatcher, so resultGetImage is called from that
                // thread. The dialog is dismissed through post, not directly.
                launch {
                    val resultJson = org.json.JSONObject()
                    val imgList = ArrayList<org.json.JSONObject>()

                    for (i in images!!.indices) {
                        val imgJson = org.json.JSONObject()
                        val path = images!![i]
                        val format = path.substring(path.lastIndexOf(".")+1)
                        imgJson.put("format",format)
                        // Same type rule as the PictureSelector branch. The rejection path also
                        // dismisses the loading dialog before leaving the coroutine.
                        if (!StringUtils.isEmpty(type) &&type.toLowerCase().indexOf(format.toLowerCase()) == -1){
                            var typeStr = type.replace(";","、")
                            if (typeStr.lastIndexOf("、") == typeStr.length -1){
                                typeStr = typeStr.substring(0,typeStr.length-1)
                            }
                            ToastUtils.showShort("仅支持上传"+typeStr+"格式的图片")
                            getImage(1,picCount,"")
                            Utils.getInstance().dismissLoadingDialog()
                            return@launch
                        }

                        // Each path is compressed at compressLevel in the source format, and the
                        // results come back in the order the paths were selected.
                        imgJson.put("img", ImageUtil.getInstance().compressImage(this@MyWebActivity,path, compressLevel,format))

                        imgList.add(imgJson)
                    }
                    resultJson.put("imgList", imgList)
                    resultGetImage("0","请求成功", resultJson)
                    post {
                        Utils.getInstance().dismissLoadingDialog()
                    }
                }

            }else{
                // A missing result intent is reported as a cancelled selection, with code "1".
                resultGetImage("1","用户取消图片选择",null)
            }

        }

    }

}
