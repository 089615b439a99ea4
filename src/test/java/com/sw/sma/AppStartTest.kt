/*
 * Checks two start-up rules of the app under Robolectric. First, a stored update APK is deleted on
 * start only when the version stored with it no longer matches. Second, finishing the start page
 * at once leads to no further screen. The first test calls App.initBase directly and then polls
 * for its side effects, because they show up asynchronously rather than on return.
 */
package com.sw.sma

import android.os.Looper
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.Utils.WebCacheUtil
import com.sw.sma.view.StartPageActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    /**
     * Runs the app's start-up work, then polls every 50 ms until done returns true or 10 seconds
     * pass. A timeout does not fail here, so the asserts after each call decide the outcome.
     */
    private fun startAndWait(app: App, done: () -> Boolean) {
        app.initBase()
        val until = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < until) Thread.sleep(50)
    }

    @Test
    fun startClearsOnlyAnApkDownloadedForAnotherVersion() {
        val app = RuntimeEnvironment.getApplication() as App
        val apk = File(app.filesDir, "update.apk").apply { writeText("apk") }
        ObjectSaveToSP.setObjectToShare(app, "update", "downLoadFileUrl", apk.path)

        // the apk of the installed version (not yet installed over) stays
        ObjectSaveToSP.setObjectToShare(app, "update", "downLoadCurrentVer", "1.0.0")
        // initClearApk runs before the web-cache list is loaded in the same start-up job
        startAndWait(app) { WebCacheUtil.instance.cache != null }
        assertTrue(WebCacheUtil.instance.cache != null)
        assertTrue(apk.exists())

        ObjectSaveToSP.setObjectToShare(app, "update", "downLoadCurrentVer", "0.9.0")
        startAndWait(app) { !apk.exists() && ObjectSaveToSP.getObjectFromShare(app, "update", "downLoadFileUrl") == null }
        assertFalse(apk.exists())
        assertNull(ObjectSaveToSP.getObjectFromShare(app, "update", "downLoadFileUrl"))
    }

    @Test
    fun leavingTheStartPageWithinASecondOpensNoOtherScreen() {
        val start = Robolectric.buildActivity(StartPageActivity::class.java).setup()
        start.get().finish()
        start.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Idling two seconds runs any delayed work the start page posted on the main looper; a
        // null nextStartedActivity shows none of it launched a screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
