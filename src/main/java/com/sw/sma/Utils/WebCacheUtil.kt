/*
 * Caches web assets for an X5 WebView on external cache storage and serves them back as
 * WebResourceResponse objects. initCacheList loads the WebCacheBean index from shared preferences
 * and sets up the blankj cache utilities. saveAsset or keepAssetFile filter URLs by extension, and
 * downloadAsset fetches the file, writes it under externalCacheDir/host/path and records its name.
 * Later, assetIsExist and getAsset look up the same path, and keepCacheList persists the index.
 * changeURI and jsChange turn the "swcache" scheme into "https".
 */
package com.sw.sma.Utils

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.blankj.utilcode.util.CacheDiskUtils
import com.blankj.utilcode.util.CacheDoubleUtils
import com.blankj.utilcode.util.CacheMemoryUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.entity.WebCacheBean
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView
import com.pribelio.sw.http_util.http.HttpUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class WebCacheUtil {
    /**
     * Index of cached names grouped by URL extension. It stays null until initCacheList runs, and
     * downloadAsset expects it to be set.
     */
    var cache: WebCacheBean? = null
    var mCacheMemoryUtils: CacheMemoryUtils? = null
    var mCacheDiskUtils: CacheDiskUtils? = null
    var mCacheDoubleUtils: CacheDoubleUtils? = null

    companion object {
        /**
         * A lazily created singleton guarded by a lock. The JvmName keeps its Java getter from
         * clashing with getInstance.
         */
        @get:JvmName("instanceLazy") val instance: WebCacheUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { WebCacheUtil() }
        @JvmStatic fun getInstance() = instance
    }


    fun initCacheList(context: Context) {
        // The JSON is read only while cache is null, so a repeated call keeps entries added in
        // memory. The cache utilities below are rebuilt on every call.
        if (cache == null) {
            val json = ObjectSaveToSP.getObjectFromShare(
                    context,
                    "WebCache",
                    "cacheList"
            ) as String?

            if (json != null)
                cache = GsonUtils.fromJson(json, WebCacheBean::class.java)
            else
                cache = WebCacheBean()
        }

        // The !! throws if there is no app context or no external cache dir.
        val cacheDir = X5Cookies.instance.getAppContext()?.externalCacheDir!!
        mCacheMemoryUtils = CacheMemoryUtils.getInstance()
        mCacheDiskUtils = CacheDiskUtils.getInstance(cacheDir)
        mCacheDoubleUtils = CacheDoubleUtils.getInstance(mCacheMemoryUtils!!, mCacheDiskUtils!!)
    }

    fun keepCacheList(context: Context) {
        // Writes the whole index as JSON under the same store and key that initCacheList reads.
        // Entries added by downloads survive only if this is called.
        ObjectSaveToSP.setObjectToShare(
                context,
                "WebCache",
                "cacheList",
                GsonUtils.toJson(cache, WebCacheBean::class.java)
        )
    }

    /**
     * 下载缓存文件
     */
    fun saveAsset(uri: Uri, listener: WebCacheFileListener) {
        // A null or empty extension returns without calling the listener at all.
        var mime = MimeTypeMapUtils.getFileExtensionFromUrl(uri.toString())
        if (!isKeepAssetType(mime))
            return
        keepAssetFile(uri, listener)
    }

    fun keepAssetFile(uri: Uri, listener: WebCacheFileListener) {
        val mime = MimeTypeMapUtils.getFileExtensionFromUrl(uri.toString())
        if (isKeepAssetType(mime)) {
            downloadAsset(uri, listener)
        }
    }

    fun downloadAsset(uri: Uri, listener: WebCacheFileListener) {
        // Each callback ends in exactly one listener call: success with a new stream, or fail. The
        // receiver must close that stream.
        HttpUtil.getFile(uri.toString(), object : HttpUtil.HttpFileResponseListener {
            override fun onSuccess(steam: InputStream?) {
                // Files are kept under the URL's host and path, so two URLs ending in the same
                // file name keep their own cached files.
                val dstFile = cacheFile(cacheName(uri))
                // A null stream fails. So does a name that resolves outside the cache dir.
                if (steam != null && dstFile != null) {
                    try {
                        dstFile.parentFile?.mkdirs()
                        writeToLocal(dstFile.path, steam)
                    } catch (e: IOException) {
                        // Deletes the partial file so assetIsExist cannot report a truncated
                        // download as cached.
                        dstFile.delete()
                        LogUtils.d("downloadAssets H5文件缓存失败")
                        listener.fail()
                        return
                    }

                    val mime = MimeTypeMapUtils.getFileExtensionFromUrl(uri.toString())
                    if (!cache?.typeMap?.containsKey(mime)!!)
                        cache?.typeMap?.put(mime, mutableSetOf(cacheName(uri)!!))
                    else
                        cache?.typeMap?.get(mime)?.add(cacheName(uri)!!)

                    listener.success(FileInputStream(dstFile))
                } else {
                    LogUtils.d("downloadAssets H5文件缓存失败")
                    listener.fail()
                }
            }

            override fun on302(cookie: String?) {
                LogUtils.d("downloadAssets H5文件缓存失败 302")
                listener.fail()
            }

            override fun onFail(errorCode: Int, msg: String?) {
                LogUtils.d("downloadAssets H5文件缓存失败 $errorCode")
                listener.fail()
            }
        })
    }

    /** The cached file's name: the URL's host and path, e.g. "portal.example/static/app.css". */
    private fun cacheName(uri: Uri): String? = uri.path?.let { uri.host + it }

    /**
     * Resolves the name under the external cache dir and keeps it only if its canonical path lies
     * strictly inside. For example, "h/../../x" escapes the dir and yields null. An IOException
     * also yields null.
     */
    private fun cacheFile(name: String?): File? {
        if (name == null)
            return null
        return try {
            val base = File("${X5Cookies.instance.getAppContext()?.externalCacheDir?.path}")
            val file = File(base, name)
            if (file.canonicalPath.startsWith(base.canonicalPath + File.separator)) file else null
        } catch (e: IOException) {
            null
        }
    }

    private fun writeToLocal(destination: String, input: InputStream) {
        var bytesRead = 0
        val buffer = ByteArray(1024)
        // Copies in 1 KB chunks. The use blocks close both the network stream and the file even
        // when a write throws.
        input.use { bis ->
            FileOutputStream(destination).use { fos ->
                while (bis.read(buffer).apply {
                            bytesRead = this
                        } != -1) {
                    fos.write(buffer, 0, bytesRead)
                    fos.flush()
                }
            }
        }
    }

    /**
     * Returns null for a null name, for a path outside the cache dir, or for a missing file; a
     * missing file's exception is printed.
     */
    fun getAssetFile(name: String?): InputStream? {
        try {
            if (name == null)
                return null
            val file = cacheFile(name) ?: return null
            return FileInputStream(file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return null
    }


    interface WebCacheFileListener {
        fun success(inputStream: InputStream)
        fun fail()
    }

    /**
     * Any non-empty extension counts. There is no list of allowed types.
     */
    fun isKeepAssetType(mime: String?): Boolean {
        return mime != "" && mime != null
    }

    /**
     * 缓存中是否包含文件
     */
    fun assetIsExist(uri: Uri): Boolean {
        // Uses the same extension check and path as downloadAsset, so "exists" means a file was
        // downloaded for this host and path.
        val mime = MimeTypeMapUtils.getFileExtensionFromUrl(uri.toString())
        if (!isKeepAssetType(mime)) {
            return false
        }

        val dst = cacheFile(cacheName(uri)) ?: return false
        return FileUtils.isFileExists(dst)
    }

    var headerMap: MutableMap<String, String>? = null
    /**
     * The map is created once and shared by every response. The two CORS entries are rewritten on
     * each call, while other keys put in by callers stay.
     */
    fun getHeader(): MutableMap<String, String> {
        if (headerMap == null) {
            headerMap = mutableMapOf()
        }
        headerMap!!["Access-Control-Allow-Origin"] = "*"
        headerMap!!["Access-Control-Allow-Headers"] = "Content-Type"
        return headerMap!!
    }
    /**
     * The Java getter name differs so it does not clash with getHeader().
     */
    @get:JvmName("headerProperty") val header: MutableMap<String, String> get() = getHeader()

    /**
     * 获取缓存文件
     */
    fun getAsset(uri: Uri): WebResourceResponse? {
        // Returns a 200 response on a cache hit, and null otherwise. For example, ".../app.js" is
        // served as text/javascript, and ".../logo.png" takes its type from the URL. A URL with no
        // known type, or one whose file is missing, gives null.
        val mime = MimeTypeMapUtils.getFileExtensionFromUrl(uri.toString())
        try {
            // A URL whose file extension is "js" is served as JavaScript. Other
            // files take their MIME type from the URL.
            if ("js".equals(mime, ignoreCase = true)) {
                val mimetype = "text/javascript"
                if (!TextUtils.isEmpty(mimetype)) {
                    val inputStream = getAssetFile(cacheName(uri))
                    if (inputStream != null) {
                        return WebResourceResponse(mimetype, "", 200, "ok", getHeader(), inputStream)
                    }
                }
            } else {
                val mimetype = MimeTypeMapUtils.getMimeTypeFromUrl(uri.toString())
                if (!TextUtils.isEmpty(mimetype)) {
                    val inputStream = getAssetFile(cacheName(uri))
                    if (inputStream != null) {
                        return WebResourceResponse(mimetype, "", 200, "ok", getHeader(), inputStream)
                    }
                }
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null;
    }

    /**
     * 修改缓存文件地址
     */
    fun changeURI(uri: Uri): Uri {
        var uri = uri
        // Only URLs with the swcache scheme change. String.replace swaps every "swcache" in the
        // full URL text, not just the scheme.
        if (uri.scheme == "swcache") {
            uri = Uri.parse(uri.toString().replace("swcache", "https"))
        }
        return uri
    }

    fun jsChange(webview: WebView) {
        // Runs a script in the page that rewrites every element with a non-empty src. JavaScript's
        // string replace changes only the first "swcache" in each src.
        webview.loadUrl("javascript:(function() { Array.from(document.querySelectorAll(\"*\")).filter(item=>item.src&&item.src!=\"\").forEach(item=>{item.src=item.src.replace('swcache','https');});})();")
    }
}
