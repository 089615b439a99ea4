/*
 * Decides whether the user must accept the user and privacy protocols and records acceptance. It
 * compares a required version against the last accepted version for each protocol and builds the
 * page locations for each protocol. The four version fields act as caches over shared-preference
 * storage: getters read storage only while a field is null, and setters write both the field and
 * storage. initProtocol is the entry point. When either protocol needs acceptance, it shows a
 * dialog whose text comes from contentBuilder, and it records acceptance through
 * agreePrivacyProtocol.
 */
package com.sw.sma.Utils

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.privolin.config.Api
import com.sw.sma.view.IOSAlertView2
import com.sw.sma.view.ProtocolActivity
import kotlin.LazyThreadSafetyMode
import kotlin.system.exitProcess
import java.io.IOException

class ProtocolUtil {

    /**
     * Prefix that turns a bundled asset file name into a loadable URL in loadProtocol.
     */
    val ANDROID_ASSET_FILE = "file:///android_asset"

    /**
     * Cached required (new) and accepted (old) user-protocol versions; null means not yet read, or
     * nothing stored under the "UserProtocol" keys.
     */
    var newUserProtocolVersion: Int? = null
    var oldUserProtocolVersion: Int? = null

    /**
     * The same pair of caches for the privacy protocol, backed by the "PrivacyProtocol" keys.
     */
    var newPrivacyProtocolVersion: Int? = null
    var oldPrivacyProtocolVersion: Int? = null

    enum class ProtocolType {
        PRIVACY,
        USER,
        FAQ,
    }

    companion object {
        /**
         * A single shared instance is created on first access under a lock. The getter is renamed
         * for the JVM so it does not collide with the explicit getInstance below.
         */
        @get:JvmName("instanceLazy") val instance: ProtocolUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ProtocolUtil() }
        @JvmStatic fun getInstance() = instance
    }

    // No stored agreed version means the user has to agree.
    fun isNeedAgree(type: ProtocolType): Boolean {
        // FAQ has no stored versions, so for FAQ this stays true.
        var isNeedAgree = true
        when (type) {
            ProtocolType.PRIVACY -> {
                newPrivacyProtocolVersion = getNeedAgreeVersion(type)
                oldPrivacyProtocolVersion = getAgreeVersion(type)
                if (oldPrivacyProtocolVersion == null) return true
                // Accepted version 1 and required version 2 give 2 > 1, so the user must agree
                // again. Equal versions give false.
                isNeedAgree = (newPrivacyProtocolVersion ?: return false) > oldPrivacyProtocolVersion!!
            }

            ProtocolType.USER -> {
                newUserProtocolVersion = getNeedAgreeVersion(type)
                oldUserProtocolVersion = getAgreeVersion(type)
                if (oldUserProtocolVersion == null) return true
                isNeedAgree = (newUserProtocolVersion ?: return false) > oldUserProtocolVersion!!
            }
            ProtocolType.FAQ -> {
            }
        }
        return isNeedAgree
    }

    /**
     * Copies the required version into the accepted slot for each of the two protocols that still
     * needs it, so a later isNeedAgree compares equal and returns false.
     */
    fun agreePrivacyProtocol() {
        // isNeedAgree runs first so the new and old caches are loaded before setAgreeVersion
        // copies them.
        if (isNeedAgree(ProtocolType.PRIVACY))
            setAgreeVersion(ProtocolType.PRIVACY)
        if (isNeedAgree(ProtocolType.USER))
            setAgreeVersion(ProtocolType.USER)
    }

    /**
     * Updates both the cache and storage. Passing null clears the cache, so the next
     * getNeedAgreeVersion rereads storage and falls back to 1.
     */
    fun setNeedAgreeVersion(type: ProtocolType, version: Int?) {
        when (type) {
            ProtocolType.PRIVACY -> {
                newPrivacyProtocolVersion = version
                ObjectSaveToSP.setObjectToShare(ActivityUtils.getTopActivity(), "PrivacyProtocol", "needAgreeVersion", version)
            }
            ProtocolType.USER -> {
                newUserProtocolVersion = version
                ObjectSaveToSP.setObjectToShare(ActivityUtils.getTopActivity(), "UserProtocol", "needAgreeVersion", version)
            }
            ProtocolType.FAQ -> {
            }
        }
    }

    fun getNeedAgreeVersion(type: ProtocolType): Int? {
        return when (type) {
            ProtocolType.PRIVACY -> {
                // Storage is read only while the cache is null. A missing stored value counts as
                // version 1, as in ProtocolFirstUtil, so agreeing always stores a version.
                if (newPrivacyProtocolVersion == null) {
                    newPrivacyProtocolVersion = ObjectSaveToSP.getObjectFromShare(ActivityUtils.getTopActivity(), "PrivacyProtocol", "needAgreeVersion") as Int? ?: 1
                }
                newPrivacyProtocolVersion
            }
            ProtocolType.USER -> {
                if (newUserProtocolVersion == null) {
                    newUserProtocolVersion = ObjectSaveToSP.getObjectFromShare(ActivityUtils.getTopActivity(), "UserProtocol", "needAgreeVersion") as Int? ?: 1
                }
                newUserProtocolVersion
            }
            ProtocolType.FAQ -> 1
        }
    }

    /**
     * Stores the currently cached required version as the accepted one. Callers must load that
     * cache first, as agreePrivacyProtocol does through isNeedAgree.
     */
    fun setAgreeVersion(type: ProtocolType) {
        when (type) {
            ProtocolType.PRIVACY -> {
                oldPrivacyProtocolVersion = newPrivacyProtocolVersion
                ObjectSaveToSP.setObjectToShare(ActivityUtils.getTopActivity(), "PrivacyProtocol", "version", newPrivacyProtocolVersion)
            }
            ProtocolType.USER -> {
                oldUserProtocolVersion = newUserProtocolVersion
                ObjectSaveToSP.setObjectToShare(ActivityUtils.getTopActivity(), "UserProtocol", "version", newUserProtocolVersion)
            }
            ProtocolType.FAQ -> {
            }
        }
    }

    fun getAgreeVersion(type: ProtocolType): Int? {
        return when (type) {
            ProtocolType.PRIVACY -> {
                // An absent stored value leaves the cache null, so storage is read again on every
                // call until something is stored.
                if (oldPrivacyProtocolVersion == null) {
                    oldPrivacyProtocolVersion = ObjectSaveToSP.getObjectFromShare(ActivityUtils.getTopActivity(), "PrivacyProtocol", "version") as Int?
                }
                oldPrivacyProtocolVersion
            }
            ProtocolType.USER -> {
                if (oldUserProtocolVersion == null) {
                    oldUserProtocolVersion = ObjectSaveToSP.getObjectFromShare(ActivityUtils.getTopActivity(), "UserProtocol", "version") as Int?
                }
                oldUserProtocolVersion
            }
            ProtocolType.FAQ -> 1
        }
    }


    /**
     * The required version is embedded in the file name, so required version 2 resolves to the
     * privacyPolicy-2 page. Api's test flag chooses between the test host and the update host.
     */
    fun getProtocolUrl(type: ProtocolType): String {
        return when (type) {
            ProtocolType.PRIVACY -> {
                if (Api.instance.isTest())
                    "http://apptest.portal.example/appDownload/zsdyck-privacyPolicy-${getNeedAgreeVersion(type)}.html"
                else
                    "http://update.portal.example/appDownload/zsdyck-privacyPolicy-${getNeedAgreeVersion(type)}.html"
            }
            ProtocolType.USER -> {
                if (Api.instance.isTest())
                    "http://apptest.portal.example/appDownload/zsdyck-userProtocol-${getNeedAgreeVersion(type)}.html"
                else
                    "http://update.portal.example/appDownload/zsdyck-userProtocol-${getNeedAgreeVersion(type)}.html"
            }
            ProtocolType.FAQ -> {
                if (Api.instance.isTest())
                    "http://apptest.portal.example/appDownload/zsdyck-FAQ.html"
                else
                    "http://update.portal.example/appDownload/zsdyck-FAQ.html"
            }
        }

    }

    /**
     * Prefers a bundled asset with the same versioned file name and falls back to the remote URL
     * from getProtocolUrl.
     */
    fun loadProtocol(type: ProtocolType): String {
        return when (type) {
            ProtocolType.PRIVACY -> {
                if (isAssetExists("zsdyck-privacyPolicy-${getNeedAgreeVersion(type)}.html"))
                    "${ANDROID_ASSET_FILE}/zsdyck-privacyPolicy-${getNeedAgreeVersion(type)}.html"
                else
                    getProtocolUrl(type)
            }
            ProtocolType.USER -> {
                if (isAssetExists("zsdyck-userProtocol-${getNeedAgreeVersion(type)}.html"))
                    "${ANDROID_ASSET_FILE}/zsdyck-userProtocol-${getNeedAgreeVersion(type)}.html"
                else
                    getProtocolUrl(type)
            }
            // FAQ does not go through getProtocolUrl and loads the Help page instead.
            ProtocolType.FAQ -> {
                if (Api.instance.isTest())
                    "http://apptest.portal.example/appDownload/zsdyck-Help.html"
                else
                    "http://update.portal.example/appDownload/zsdyck-Help.html"
            }
        }

    }




    /**
     * Opening the asset and closing it at once only probes for it. The IOException raised for a
     * missing file becomes false.
     */
    private fun isAssetExists(name: String): Boolean {
        return try {
            Utils.getApp().assets.open(name).close()
            true
        } catch (e: IOException) {
            false
        }
    }

    fun initProtocol() {
        // The dialog appears when either protocol's required version is above the accepted one, or
        // when no accepted version is stored.
        if (isNeedAgree(ProtocolType.PRIVACY) || isNeedAgree(ProtocolType.USER)) {
            LogUtils.d("isNeedAgree true")
            // The dialog is shown on the UI thread over the current top activity, so this can be
            // called from any thread.
            ThreadUtils.runOnUiThread {
                // The dialog body is built through contentBuilder on the TextView the dialog
                // supplies.
                IOSAlertView2.show(ActivityUtils.getTopActivity(), "用户协议和隐私协议提示", { contentBuilder(it) }, "不同意并退出", "同意并开始使用", null, null, object : IOSAlertView2.OnDialogViewClickListener {
                    override fun onCancel() {
                        // Declining ends the whole process, so the app cannot be used without
                        // agreeing.
                        exitProcess(0)
                    }

                    override fun onSubmit() {
                        // Accepting stores the accepted versions, so this dialog is not shown
                        // again until a higher required version is set.
                        agreePrivacyProtocol()
                    }
                })
            }
        } else {
            LogUtils.d("isNeedAgree false")
        }


    }

    /**
     * Fills the dialog TextView with styled text that contains tappable protocol links, each
     * opening ProtocolActivity for its protocol type.
     */
    fun contentBuilder(it: TextView) {
        val userSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ProtocolActivity.openActivity(ActivityUtils.getTopActivity(), ProtocolType.USER)
            }

            // Left empty so ClickableSpan applies no default link colour or underline. The colour
            // and underline set through SpanUtils are used instead.
            override fun updateDrawState(ds: TextPaint) {
            }
        }
        val privacySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                ProtocolActivity.openActivity(ActivityUtils.getTopActivity(), ProtocolType.PRIVACY)
            }

            override fun updateDrawState(ds: TextPaint) {
            }
        }
        val spanUtils = SpanUtils.with(it)
        // When neither accepted version is cached, nothing has been accepted before, so the
        // first-use welcome text naming both protocols is shown.
        if (oldPrivacyProtocolVersion == null && oldUserProtocolVersion == null) {
            spanUtils.append("       欢迎使用掌上单一窗口APP，在您开始使用掌上单一窗口APP前，请您认真阅读并了解")
                    .setForegroundColor(Color.BLACK)
                    .append("《用户协议》")
                    .setForegroundColor(Color.BLUE)
                    .setUnderline()
                    .setClickSpan(userSpan)
                    .append("和")
                    .setForegroundColor(Color.BLACK)
                    .append("《隐私协议》")
                    .setForegroundColor(Color.BLUE)
                    .setUnderline()
                    .setClickSpan(privacySpan)
                    .append("，此协议对使用过程中可能出现的个人信息收集、使用、共享和保护等情况进行了说明，点击“同意”即表示您已阅读并同意全部条款。")
                    .setForegroundColor(Color.BLACK)
                    .create()
        } else {
            // Otherwise the text announces an update and names only the protocols that currently
            // need acceptance.
            spanUtils.append("       掌上单一窗口APP的")
            // Example: privacy required 2 with 1 accepted, and user required 1 with 1 accepted,
            // takes only this branch and links the privacy protocol alone.
            if (isNeedAgree(ProtocolType.PRIVACY) && !isNeedAgree(ProtocolType.USER)) {
                spanUtils.append("《隐私协议》")
                        .setForegroundColor(Color.BLUE)
                        .setUnderline()
                        .setClickSpan(privacySpan)
            }
            if (!isNeedAgree(ProtocolType.PRIVACY) && isNeedAgree(ProtocolType.USER)) {
                spanUtils.append("《用户协议》")
                        .setForegroundColor(Color.BLUE)
                        .setUnderline()
                        .setClickSpan(userSpan)
            }
            // When both need acceptance, both links are shown, joined by the connecting word.
            if (isNeedAgree(ProtocolType.PRIVACY) && isNeedAgree(ProtocolType.USER)) {
                spanUtils.append("《用户协议》")
                        .setForegroundColor(Color.BLUE)
                        .setUnderline()
                        .setClickSpan(userSpan)
                        .append("和")
                spanUtils.append("《隐私协议》")
                        .setForegroundColor(Color.BLUE)
                        .setUnderline()
                        .setClickSpan(privacySpan)
            }
            // Closes both branches with the same notice that continued use counts as agreement.
            // create() applies the built spans to the TextView.
            spanUtils.append("内容进行了更新，请您及时查看。如您在上述更新修改内容实施后继续使用所涉及的服务，将视为您已同意各项更新修改内容。")
                    .setForegroundColor(Color.BLACK)
                    .create()
        }
    }

}
