/*
 * Drives the app's update flow under Robolectric against PortalServer, where the APP route's
 * app.version property sets the version the portal offers. Before each test it starts PortalServer
 * and then runs initApp. After each test closeLoading closes the shared loading dialog so it
 * cannot carry into the next test. Two tests open the about screen, tap its version row, wait with
 * waitFor for the update dialog and follow its download to the install intent. The third test
 * seeds the update preferences and runs the app's start, then waits for the saved APK to be
 * forgotten and deleted.
 */
package com.sw.sma.view

import android.view.View
import com.sw.sma.App
import com.sw.sma.R
import com.sw.sma.Utils.ObjectSaveToSP
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.portal.AppRoutes
import stubs.portal.PortalServer
import java.io.File
import java.util.zip.ZipFile

/** The forced update, the APK download with its progress and install, and the stale APK cleared on start. */
@RunWith(RobolectricTestRunner::class)
class UpdateAppTest {
    /**
     * The Robolectric application: its shadow records the install intent, and its files dir holds
     * the seeded APK.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        PortalServer.start()
        initApp()
    }

    @After
    fun tearDown() = closeLoading()

    @Test
    fun newMajorVersionCannotBeSkippedAndItsDownloadShowsProgressThenInstalls() {
        // The tests expect a major version like this to give a dialog with both cancel and close
        // hidden, so the update cannot be skipped.
        AppRoutes.APP.setProperty("app.version", "2.0.0")
        val about = Robolectric.buildActivity(AboutSettingActivity::class.java).setup().get()
        about.findViewById<View>(R.id.mLayoutVersion).performClick()
        waitFor("update dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.mTvCancel).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.mIvClose).visibility)
        dialog.findViewById<View>(R.id.mTvSubmit).performClick()
        // The install activity is queued only after the download ends. At that point the dialog
        // must still show the progress bar in place of its button row.
        waitFor("install") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.mProgressBar).visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.mLayoutBtn).visibility)
        assertEquals("application/vnd.android.package-archive", shadowOf(app).nextStartedActivity.type)
        // The downloaded file's path is read back from the update preferences. The APK is a zip,
        // and its version.txt entry must equal the offered 2.0.0, which ties the file to this
        // download.
        val apk = File(ObjectSaveToSP.getObjectFromShare(app, "update", "downLoadFileUrl") as String)
        ZipFile(apk).use { assertEquals("2.0.0", it.getInputStream(it.getEntry("version.txt")).reader().readText()) }
    }

    @Test
    fun anUpdateDialogClosedBeforeTheDownloadIsLeftAlone() {
        // A minor update, whose dialog still shows the close control tapped below.
        AppRoutes.APP.setProperty("app.version", "1.0.1")
        val about = Robolectric.buildActivity(AboutSettingActivity::class.java).setup().get()
        about.findViewById<View>(R.id.mLayoutVersion).performClick()
        waitFor("update dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val closed = ShadowAlertDialog.getLatestAlertDialog()
        closed.findViewById<View>(R.id.mIvClose).performClick()
        about.findViewById<View>(R.id.mLayoutVersion).performClick()
        // The identity check skips the closed dialog, which stays the latest dialog until the
        // second one shows.
        waitFor("update dialog again") { ShadowAlertDialog.getLatestAlertDialog().let { it !== closed && it.isShowing } }
        ShadowAlertDialog.getLatestAlertDialog().findViewById<View>(R.id.mTvSubmit).performClick()
        waitFor("install") { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals("application/vnd.android.package-archive", shadowOf(app).nextStartedActivity.type)
        // The first dialog must keep its buttons, because only the second dialog's download moves
        // into the progress state.
        assertEquals(View.VISIBLE, closed.findViewById<View>(R.id.mLayoutBtn).visibility)
    }

    @Test
    fun startAfterAnUpgradeRemovesTheDownloadedApk() {
        val apk = File(app.filesDir, "sma-1.0.0.apk").apply { writeText("apk") }
        // An APK is recorded as downloaded for 0.9.0. The test expects initBase to treat it as
        // left over from an upgrade, clear the saved path and delete the file.
        ObjectSaveToSP.setObjectToShare(app, "update", "downLoadCurrentVer", "0.9.0")
        ObjectSaveToSP.setObjectToShare(app, "update", "downLoadFileUrl", apk.absolutePath)
        (app as App).initBase()
        // The wait ends once the path key reads null, and the file must already be gone at that
        // point.
        waitFor("stale apk forgotten") { ObjectSaveToSP.getObjectFromShare(app, "update", "downLoadFileUrl") == null }
        assertFalse(apk.exists())
    }
}
