/*
 * Checks how WebCacheUtil maps web requests to files under the app's external cache directory. A
 * swcache URI is rewritten to https, and a file is looked up at host plus path. A hit is answered
 * with the MIME type taken from the extension and an open CORS header. Other paths or hosts, paths
 * without an extension, and names leading out of the directory find nothing.
 */
package com.sw.sma.Utils

import android.app.Application
import android.net.Uri
import com.sw.sma.SwAuth.X5Cookies
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebCacheUtilTest {

    @Test
    fun savedAssetIsServedFromTheCacheDirectoryOnly() {
        val app = RuntimeEnvironment.getApplication()
        X5Cookies.instance.initX5Cookies(app)
        val cache = WebCacheUtil.instance
        cache.initCacheList(app)

        // changeURI swaps only the scheme and keeps host, path and query. The query plays no part
        // in the lookup, since the file app.css is found for ?v=2.
        val uri = cache.changeURI(Uri.parse("swcache://portal.example/static/app.css?v=2"))
        assertEquals("https://portal.example/static/app.css?v=2", uri.toString())
        assertFalse(cache.assetIsExist(uri))

        File(app.externalCacheDir, "portal.example/static").mkdirs()
        File(app.externalCacheDir, "portal.example/static/app.css").writeText("body{}")
        assertTrue(cache.assetIsExist(uri))
        val response = cache.getAsset(uri)!!
        assertEquals("text/css", response.mimeType)
        assertEquals("*", response.responseHeaders["Access-Control-Allow-Origin"])
        assertEquals("body{}", response.data.reader().readText())

        // A .js file at the host root is found too and gets the JavaScript MIME type.
        File(app.externalCacheDir, "portal.example/main.js").writeText("x()")
        assertEquals("text/javascript", cache.getAsset(Uri.parse("https://portal.example/main.js"))!!.mimeType)
        // a file of the same name under another path or host is another file
        assertFalse(cache.assetIsExist(Uri.parse("https://portal.example/other/app.css")))
        assertFalse(cache.assetIsExist(Uri.parse("https://cdn.example/static/app.css")))

        // a path without an extension is never cached; a name leaving the directory is never read
        assertFalse(cache.assetIsExist(Uri.parse("https://portal.example/api/list")))
        File(app.externalCacheDir!!.parentFile, "secret.css").writeText("x")
        // A name going up through .. returns null, even though a file with that name exists one
        // level above the cache directory.
        assertNull(cache.getAssetFile("../secret.css"))
    }
}
