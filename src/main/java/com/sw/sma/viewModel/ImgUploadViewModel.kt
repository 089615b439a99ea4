/*
 * Recognizes an ID card from a front photo and a back photo through a remote OCR service. Each
 * side first fetches its own token, then uploads its compressed image, so the calls run as token,
 * front, token, back. Name and ID number come from the front and the validity dates from the back,
 * and they are merged into one result. Token failures go to myResult as a message, while every OCR
 * outcome, good or bad, goes to idCardOCRResultLiveData.
 */
package com.sw.sma.viewModel

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.NetworkUtils
import com.welbera.base.util.progress.Utils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.Utils.ImageUtil
import com.sw.sma.entity.IdCardNumberResult
import com.sw.sma.entity.IdCardOCRResult
import com.sw.sma.entity.IdCardTokenResult
import com.sw.sma.entity.OcrResult
import com.privolin.config.Api
import com.pribelio.sw.http_util.http.postJsonAsync
import kotlinx.coroutines.launch

class ImgUploadViewModel : BaseViewModel() {
    /** 身份证识别结果 */
    val idCardOCRResultLiveData = MutableLiveData<IdCardOCRResult>()
    /** 获取Token失败的提示 */
    val myResult = MutableLiveData<String>()

    /** 获取Token（识别身份证用）  */
    private suspend fun fetchToken(): OcrResult<String> {
        // Any exception, including a network or parse error, is swallowed here, so the caller
        // always gets an OcrResult and never a throw.
        try {
            val params = JSONObject().also {
                it["ip"] = NetworkUtils.getIPAddress(true)
                it["msgType"] = "swocr001"
            }
            val jsonResult: String = (Api.instance.IDCARD_TOKEN_OCR).postJsonAsync(params.toJSONString())
            LogUtils.e(jsonResult)
            val result: IdCardTokenResult = GsonUtils.fromJson(jsonResult, IdCardTokenResult::class.java)
            // A response that parses but has an empty or null token falls through to the same
            // Failure as an exception.
            if (!TextUtils.isEmpty(result.token)) {
                return OcrResult.Success(result.token)
            }
        } catch (e: Exception) {
        }
        return OcrResult.Failure("未获取到token")
    }

    private suspend fun uploadImg(mContext: Context, params: String): OcrResult<IdCardOCRResult> {
        try {
            val result: String = (Api.instance.ID_CARD_OCR).postJsonAsync(params)
            val ocrResult: IdCardOCRResult = GsonUtils.fromJson(result, IdCardOCRResult::class.java)
            // The service reports failure with code "0". Any other code, including a missing one,
            // counts as Success, and the parsed body is passed on unchanged in both cases.
            return if (ocrResult.code == "0") {
                OcrResult.Failure(ocrResult)
            } else {
                OcrResult.Success(ocrResult)
            }
        } catch (e: Exception) {
        }
        // This is reached only after an exception. It uses the same "0" code so that callers can
        // treat it like a service-side failure.
        return OcrResult.Failure(IdCardOCRResult("0", "识别失败，请重新上传", null))
    }

    fun uploadImgFrontAndBack(context: Context, picPaths: HashMap<String, String>) {
        Utils.getInstance().showLoadingDialog(context)
        // Each early return@launch below posts exactly one value and skips the final post at the
        // end, so each call emits a single result.
        viewModelScope.launch {
            var idCardOCRResult: IdCardOCRResult
            try {
                val tokenFrontResult = fetchToken()
                if (tokenFrontResult is OcrResult.Failure) {
                    myResult.postValue(tokenFrontResult.data)
                    return@launch
                }
                val paramsFront = JSONObject().also {
                    // The cast cannot fail because the Failure case has already returned.
                    it["ACCESS_TOKEN"] = (tokenFrontResult as OcrResult.Success).data
                    it["side"] = "front"
                    it["detectRisk"] = "true"
                }
                // The image comes from the map entry under "front", and the back image comes from
                // the entry under "back".
                val imgFront = ImageUtil.instance.compressImage(context, picPaths["front"], 1, "JPEG")
                paramsFront["image"] = imgFront
                val frontOCRResult: OcrResult<IdCardOCRResult> = uploadImg(context, paramsFront.toJSONString())
                if (frontOCRResult is OcrResult.Failure) {
                    idCardOCRResultLiveData.postValue(frontOCRResult.data)
                    return@launch
                }
                // The back side does not reuse the front token; it requests a token of its own
                // before uploading.
                val tokenBackResult: OcrResult<String> = fetchToken()
                if (tokenBackResult is OcrResult.Failure) {
                    myResult.postValue(tokenBackResult.data)
                    return@launch
                }
                val paramsBack = JSONObject().also {
                    it["ACCESS_TOKEN"] = (tokenBackResult as OcrResult.Success).data
                    it["side"] = "back"
                    it["detectRisk"] = "true"
                }
                val imgBack = ImageUtil.instance.compressImage(context, picPaths["back"], 1, "JPEG")
                paramsBack["image"] = imgBack
                val backOCRResult: OcrResult<IdCardOCRResult> = uploadImg(context, paramsBack.toJSONString())
                if (backOCRResult is OcrResult.Failure) {
                    idCardOCRResultLiveData.postValue(backOCRResult.data)
                    return@launch
                }
                val resultFrontData = (frontOCRResult as OcrResult.Success).data
                val resultBackData = (backOCRResult as OcrResult.Success).data
                val frontOCRResultData = resultFrontData.data
                val backOCRResultData = resultBackData.data
                // The check passes only when all four fields are non-empty. A null back data
                // object makes validFrom?.isEmpty see null, which TextUtils.isEmpty treats as
                // empty, so that case fails here. This is why the !! on backOCRResultData below
                // cannot throw.
                idCardOCRResult = if (frontOCRResultData == null || TextUtils.isEmpty(frontOCRResultData.name) ||
                    TextUtils.isEmpty(frontOCRResultData.idNumber) || TextUtils.isEmpty(backOCRResultData?.validFrom) ||
                    TextUtils.isEmpty(backOCRResultData?.validTo)
                ) {
                    idCardOCRResultLiveData.postValue(IdCardOCRResult("0", "识别身份证失败,请重新上传", null))
                    return@launch
                } else {
                    val idCardNumberResult = IdCardNumberResult(
                        frontOCRResultData.name,
                        frontOCRResultData.idNumber,
                        backOCRResultData!!.validFrom,
                        backOCRResultData.validTo
                    )
                    // The merged result keeps the front response's code and msg. It ignores the
                    // back response's code and msg.
                    IdCardOCRResult(resultFrontData.code, resultFrontData.msg, idCardNumberResult)
                }
            } catch (e: Exception) {
                // This catches failures outside the two helpers, such as image compression
                // throwing, and turns them into the same failure shape.
                idCardOCRResult = IdCardOCRResult("0", "识别失败，请重新上传", null)
            }
            idCardOCRResultLiveData.postValue(idCardOCRResult)
        }
    }
}
