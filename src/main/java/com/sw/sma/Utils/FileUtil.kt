package com.sw.sma.Utils

import android.util.Base64
import com.blankj.utilcode.util.Utils
import org.json.JSONObject
import java.io.File

object FileUtil {
    /** 文件下载目录 (downLoadExecel under the app's external files), ending with "/". */
    @JvmField
    val SDPATH: String = downloadDir("downLoadExecel").path + "/"

    fun downloadDir(name: String): File =
        (Utils.getApp().getExternalFilesDir(name) ?: File(Utils.getApp().filesDir, name)).apply { mkdirs() }

    /** Whether ext is one of the ";"-separated types, compared whole ("jpg;.png" lists jpg and png). */
    fun isTypeListed(types: String, ext: String): Boolean =
        types.split(";").map { it.trim().removePrefix(".") }.any { it.isNotEmpty() && it == ext }

    /**
     * The chosen file for the page: {fileName, fileType, fileSize} plus the base64 "content" when
     * hasContent. A file over maxSize MB (-1 = no limit) gives {"msg":"size"}; an extension that
     * fileType ("pdf;doc;", "*&#47;*" = any) does not list gives {"msg":"type"}.
     */
    @JvmStatic
    fun toByteFile(path: String, maxSize: Int, fileType: String, hasContent: Boolean): JSONObject {
        val file = File(path)
        val result = JSONObject()
        val ext = file.extension.lowercase()
        if (fileType.isNotEmpty() && !fileType.contains("*") && !isTypeListed(fileType.lowercase(), ext)) {
            return result.put("msg", "type")
        }
        if (maxSize > 0 && file.length() > maxSize * 1024L * 1024L) {
            return result.put("msg", "size")
        }
        result.put("fileName", file.name)
        result.put("fileType", ext)
        result.put("fileSize", file.length())
        if (hasContent) {
            result.put("content", Base64.encodeToString(file.readBytes(), Base64.NO_WRAP))
        }
        return result
    }
}
