/*
 * Reads a file-request JSON string, stores its options on the activity, then asks for permission
 * through FileChooseCallback. The defaults are reset before any check, so a request that leaves
 * out fileType, fileSize or fileCount never keeps the values of an earlier request.
 */
package com.sw.sma.view

import androidx.lifecycle.Observer
import com.alibaba.fastjson.JSONObject
import com.sw.sma.Utils.PermissionUtils

/**
 * 获取文件
 */
class FileContentObserver(val activity: IndexActivity) : Observer<String> {
    override fun onChanged(t: String) {
        activity.fileType = "*/*"
        activity.fileSize = -1
        activity.fileCount = -1
        // Empty input, or input without hasContent, gets error 020011, and no permission is
        // requested.
        if(t.isEmpty()){
            // 请求参数错误
            activity.resultFileContent("020011", "请求参数错误", null)
            return
        }
        val jsonObject = JSONObject.parseObject(t)
        // 参数校验
        if (!jsonObject.containsKey("hasContent")) {
            // 请求参数错误
            activity.resultFileContent("020011", "请求参数错误", null)
            return
        }
        // Only 1 turns hasContent on; any other number, such as 0 or 2, turns it off.
        activity.hasContent = jsonObject.getIntValue("hasContent") == 1
        if(jsonObject.containsKey("fileType")){
            activity.fileType = jsonObject.getString("fileType")
        }
        if (jsonObject.containsKey("fileSize")) {
            activity.fileSize = jsonObject.getIntValue("fileSize")
        }
        if (jsonObject.containsKey("fileCount")) {
            activity.fileCount = jsonObject.getIntValue("fileCount")
        }
        PermissionUtils.getInstance().getReadPhoneStatePermission(FileChooseCallback(this))
    }
}
