package com.sw.sma

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.portal.PortalServer
import java.time.Duration

/**
 * The start (README): the app under Robolectric as its host, against the portal stand-in. It launches the
 * package's launcher activity and follows each screen the app opens, printing what it shows. On a first launch
 * it does the user's part: agrees to the protocols and leaves the guide from its last page. Other dialogs are
 * only shown.
 * Run: mvn -B -o test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false; the screens are printed to
 * target/surefire-reports/com.sw.sma.AppStart-output.txt. Its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    private fun idle(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun show(activity: Activity) {
        println("== " + activity.javaClass.simpleName + ": " + texts(activity.window.decorView).joinToString(" | "))
        activity.findViewById<TabLayout?>(R.id.mTabLayout)?.let { tabs ->
            println("   tabs: " + (0 until tabs.tabCount).joinToString(" | ") { texts(tabs.getTabAt(it)?.customView).joinToString(" ").ifEmpty { tabs.getTabAt(it)?.text.toString() } })
        }
    }

    @Test
    fun start() {
        PortalServer.start()
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(screen, intent).setup().get()
            idle(1500)
            show(activity)
            val guide = activity.findViewById<View?>(R.id.mViewPager) as? ViewPager
            (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }?.let { dialog ->
                println("   dialog: " + texts(dialog.window?.decorView).joinToString(" | "))
                if (guide != null) dialog.findViewById<View?>(R.id.mTvSubmit)?.performClick()
            }
            if (guide != null) {
                idle(1500)
                guide.currentItem = guide.adapter!!.count - 1
                activity.findViewById<View>(R.id.mTvReturn).performClick()
            }
            intent = shadowOf(activity).nextStartedActivity
        }
    }
}
