/*
 * Checks an image request and routes it by sourceType: "1" picks from the album, "2" uses the
 * camera, and any other value shows a choice dialog with TakePhotoClickListener and
 * AlbumClickListener as its buttons. Each failed check replies with error 020011 through
 * resultGetImage and stops. compressLevel and type are stored on the activity before sourceType is
 * checked, so they are set even when a later check fails.
 */
package com.sw.sma.view

import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSONObject
import com.blankj.utilcode.util.ActivityUtils
import com.sw.sma.Utils.DialogUtils

/**
 * 获取图片
 */
class ImageObserver(val activity: IndexActivity) : Observer<String> {
    override fun onChanged(t: String) {
        // Requests are dropped while IndexActivity is not the top activity, and in that case no
        // error reply is sent.
        if (ActivityUtils.getTopActivity() !is IndexActivity) {
            return
        }
        if (t.isEmpty()) {
            // 请求参数错误
            activity.resultGetImage("020011", "请求参数错误", null)
            return
        }
        val jsonObject = JSONObject.parseObject(t)
        if (!jsonObject.containsKey("compressLevel")) {
            // 请求参数错误
            activity.resultGetImage("020011", "请求参数错误", null)
            return
        }
        activity.compressLevel = jsonObject.getIntValue("compressLevel")
        activity.type = if(jsonObject.containsKey("type")) jsonObject.getString("type") else ""

        if (!jsonObject.containsKey("sourceType")) {
            // 请求参数错误
            activity.resultGetImage("020011", "请求参数错误", null)
            return
        }
        if (jsonObject.getString("sourceType").equals("1")) {
            // Album mode needs a count of at least 1; for example, a count of 0 is rejected.
            if (!jsonObject.containsKey("count") || jsonObject.getIntValue("count") < 1) {
                // 请求参数错误
                activity.resultGetImage("020011", "请求参数错误", null)
                return
            }
            activity.getImage(1, jsonObject.getIntValue("count"), "")

        } else if (jsonObject.getString("sourceType").equals("2")) {
            // Camera mode accepts only camera "1" or "2". The value is passed on as a string, with
            // a count of 0.
            if (!jsonObject.containsKey("camera") || (!jsonObject.getString("camera").equals("1") && !jsonObject.getString("camera").equals("2"))) {
                // 请求参数错误
                activity.resultGetImage("020011", "请求参数错误", null)
                return
            }
            activity.getImage(2, 0, jsonObject.getString("camera"))
        } else {
            // 弹出对话框
            activity.dialog = DialogUtils.createSingleChoose(activity, "拍摄", "从相册选择", TakePhotoClickListener(this), AlbumClickListener(this, jsonObject))
            activity.dialog?.show()
        }
    }

}
