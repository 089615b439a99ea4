/*
 * Tracks, for the privacy policy and the user agreement, the version the app currently requires
 * and the version the user last accepted. Both are persisted through ObjectSaveToSP under the
 * names "PrivacyProtocol" and "UserProtocol", with the keys "needAgreeVersion" and "version". The
 * four nullable fields act as a cache that the getters fill from storage on first use. isNeedAgree
 * compares the two versions, and initProtocol uses it to decide whether to show a consent dialog.
 * Declining the dialog ends the process, while accepting records the versions and posts an
 * "initBase" event; contentBuilder writes the dialog text with links that open
 * ProtocolFirstActivity.
 */
package com.sw.sma.Utils

import android.content.Intent
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ThreadUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sw.sma.view.IOSAlertView2
import com.sw.sma.view.ProtocolFirstActivity
import com.privolin.config.Api
import kotlin.LazyThreadSafetyMode
import kotlin.system.exitProcess

/**
 * Reached through the lazy singleton in the companion object, so every caller shares the same
 * cached version fields.
 */
class ProtocolFirstUtil {
    val ANDROID_ASSET_FILE = "file:///android_asset"
    /**
     * Both fields stay null until a getter loads them or a setter assigns them.
     */
    var newPrivacyProtocolVersion: Int? = null  // 当前隐私协议版本号
    var oldPrivacyProtocolVersion: Int? = null  // 已同意隐私协议版本号

    /**
     * Reloads both versions through the getters, which read storage only while the cached field is
     * null. For example, accepted 1 and required 2 gives true, while accepted 2 and required 2
     * gives false.
     */
    fun isNeedAgree(type: ProtocolFirstType): Boolean {
        when (type) {
            ProtocolFirstType.PRIVACY -> {
                newPrivacyProtocolVersion = getNeedAgreeVersion(type)
                oldPrivacyProtocolVersion = getAgreeVersion(type)
                // No accepted version stored means the user has never agreed, so consent is always
                // required.
                if (oldPrivacyProtocolVersion == null) {
                    return true
                } else if (newPrivacyProtocolVersion == null) {
                    return false
                }

                return newPrivacyProtocolVersion!! > oldPrivacyProtocolVersion!!
            }
            ProtocolFirstType.USER -> {
                newUserProtocolVersion = getNeedAgreeVersion(type)
                oldUserProtocolVersion = getAgreeVersion(type)
                if (oldUserProtocolVersion == null) {
                    return true
                } else if (newUserProtocolVersion == null) {
                    return false
                }

                return newUserProtocolVersion!! > oldUserProtocolVersion!!
            }
        }
    }

    /**
     * For each type, saves the acceptance only when the required version is above the accepted
     * one. isNeedAgree has just loaded the required version, which setAgreeVersion copies.
     */
    fun agreePrivacyProtocol() {
        // 只对新版本状态改变时赋值
        if (isNeedAgree(ProtocolFirstType.PRIVACY)) {
            setAgreeVersion(ProtocolFirstType.PRIVACY)
        }
        if (isNeedAgree(ProtocolFirstType.USER)) {
            setAgreeVersion(ProtocolFirstType.USER)
        }
    }

    /**
     * Updates the cache and storage together, using the top activity as the context for storage.
     */
    fun setNeedAgreeVersion(type: ProtocolFirstType, version: Int?) {
        when (type) {
            ProtocolFirstType.PRIVACY -> {
                newPrivacyProtocolVersion = version
                ObjectSaveToSP.setObjectToShare(
                    ActivityUtils.getTopActivity(),
                    "PrivacyProtocol",
                    "needAgreeVersion",
                    newPrivacyProtocolVersion
                )
            }
            ProtocolFirstType.USER -> {
                newUserProtocolVersion = version
                ObjectSaveToSP.setObjectToShare(
                    ActivityUtils.getTopActivity(),
                    "UserProtocol",
                    "needAgreeVersion",
                    newUserProtocolVersion
                )
            }
        }
    }

    /**
     * Falls back to version 1 when nothing is stored, so a fresh install requires version 1.
     */
    fun getNeedAgreeVersion(type: ProtocolFirstType): Int? {
        when (type) {
            ProtocolFirstType.PRIVACY -> {
                if (newPrivacyProtocolVersion == null) {
                    newPrivacyProtocolVersion = ObjectSaveToSP.getObjectFromShare(
                        ActivityUtils.getTopActivity(),
                        "PrivacyProtocol",
                        "needAgreeVersion"
                    ) as Int? ?: 1
                }
                return newPrivacyProtocolVersion
            }
            ProtocolFirstType.USER -> {
                if (newUserProtocolVersion == null) {
                    newUserProtocolVersion = ObjectSaveToSP.getObjectFromShare(
                        ActivityUtils.getTopActivity(),
                        "UserProtocol",
                        "needAgreeVersion"
                    ) as Int? ?: 1
                }
                return newUserProtocolVersion
            }
        }
    }

    /**
     * Copies the cached required version instead of reading storage, so that version must already
     * be loaded, for example by isNeedAgree, before this is called.
     */
    fun setAgreeVersion(type: ProtocolFirstType) {
        when (type) {
            ProtocolFirstType.PRIVACY -> {
                oldPrivacyProtocolVersion = newPrivacyProtocolVersion
                ObjectSaveToSP.setObjectToShare(
                    ActivityUtils.getTopActivity(),
                    "PrivacyProtocol",
                    "version",
                    newPrivacyProtocolVersion
                )
            }
            ProtocolFirstType.USER -> {
                oldUserProtocolVersion = newUserProtocolVersion
                ObjectSaveToSP.setObjectToShare(
                    ActivityUtils.getTopActivity(),
                    "UserProtocol",
                    "version",
                    newUserProtocolVersion
                )
            }
        }
    }

    /**
     * Has no default, unlike getNeedAgreeVersion. While nothing is stored, it returns null and
     * rereads storage on every call, and isNeedAgree treats that null as never agreed.
     */
    fun getAgreeVersion(type: ProtocolFirstType): Int? {
        when (type) {
            ProtocolFirstType.PRIVACY -> {
                if (oldPrivacyProtocolVersion == null) {
                    oldPrivacyProtocolVersion = ObjectSaveToSP.getObjectFromShare(
                        ActivityUtils.getTopActivity(),
                        "PrivacyProtocol",
                        "version"
                    ) as Int?
                }
                return oldPrivacyProtocolVersion
            }
            ProtocolFirstType.USER -> {
                if (oldUserProtocolVersion == null) {
                    oldUserProtocolVersion = ObjectSaveToSP.getObjectFromShare(
                        ActivityUtils.getTopActivity(),
                        "UserProtocol",
                        "version"
                    ) as Int?
                }
                return oldUserProtocolVersion
            }
        }
    }

    /**
     * The page name ends with the required version, so required privacy version 3 gives
     * "...privacyPolicy-3.html". Api.instance.isTest() picks the test host or the release host.
     */
    fun getProtocolUrl(type: ProtocolFirstType): String {
        when (type) {
            ProtocolFirstType.PRIVACY -> {
                if(Api.instance.isTest()) {
                    return "http://apptest.portal.example/appDownload/zsdyck-privacyPolicy-${getNeedAgreeVersion(type)}.html"
                }else{
                    return "http://update.portal.example/appDownload/zsdyck-privacyPolicy-${getNeedAgreeVersion(type)}.html"
                }
            }
            ProtocolFirstType.USER -> {

                if(Api.instance.isTest()) {
                    return "http://apptest.portal.example/appDownload/zsdyck-userProtocol-${getNeedAgreeVersion(type)}.html"
                }else{
                    return "http://update.portal.example/appDownload/zsdyck-userProtocol-${getNeedAgreeVersion(type)}.html"
                }
            }
        }
    }

    fun loadProtocol(type: ProtocolFirstType): String {
        return getProtocolUrl(type)
    }


    /**
     * The || stops at PRIVACY when the privacy policy needs agreement, so the USER fields may not
     * be loaded yet; contentBuilder calls isNeedAgree for both types anyway. The dialog is posted
     * to the UI thread because it is attached to the top activity.
     */
    fun initProtocol() {

        if (isNeedAgree(ProtocolFirstType.PRIVACY) || isNeedAgree(ProtocolFirstType.USER)) {
            LogUtils.d("isNeedAgree true")
            ThreadUtils.runOnUiThread(object : Runnable {
                override fun run() {
                    IOSAlertView2.show(
                        ActivityUtils.getTopActivity(),
                        "用户协议和隐私协议提示",
                        {
                            contentBuilder(it)
                        },
                        "不同意并退出",
                        "同意并开始使用",
                        null,
                        null,
                        object : IOSAlertView2.OnDialogViewClickListener {

                            override fun onCancel() {
                                // Ends the process without saving anything, so the dialog appears
                                // again on the next call.
                                exitProcess(0)
                            }

                            override fun onSubmit() {
                                // Saves the acceptance before "initBase" is posted, so anything
                                // reacting to the event already sees the agreed versions.
                                agreePrivacyProtocol()
                                LiveEventBus.get("initBase", String::class.java).post("")
                            }
                        })

                }
            })
        } else {
            LogUtils.d("isNeedAgree false")
        }
    }


    /**
     * Fills the dialog's TextView through SpanUtils, with one clickable span per document. Each
     * span starts ProtocolFirstActivity and passes the enum name as the "type" extra.
     */
    fun contentBuilder(it: TextView) {
        val userSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent()
                intent.putExtra("type", ProtocolFirstType.USER.toString())
                intent.setClass(
                    ActivityUtils.getTopActivity(),
                    ProtocolFirstActivity::class.java
                )
                ActivityUtils.getTopActivity().startActivity(intent)
            }

            // This empty override skips ClickableSpan's default link styling, so the blue colour
            // and underline come only from the SpanUtils calls below.
            override fun updateDrawState(ds: TextPaint) {
            }
        }

        val privacySpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent()
                intent.putExtra("type", ProtocolFirstType.PRIVACY.toString())
                intent.setClass(
                    ActivityUtils.getTopActivity(),
                    ProtocolFirstActivity::class.java
                )
                ActivityUtils.getTopActivity().startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
            }
        }
        val utils: SpanUtils = SpanUtils.with(it)
        // When both cached accepted versions are null, the user has never agreed, so the full
        // first-time text names both documents.
        if (oldPrivacyProtocolVersion == null && oldUserProtocolVersion == null) {
            utils.append("       欢迎使用掌上单一窗口APP，在您开始使用掌上单一窗口APP前，请您认真阅读并了解")
                .setForegroundColor(Color.BLACK)
                .append("《用户协议》").setForegroundColor(Color.BLUE)
                .setUnderline()
                .setClickSpan(userSpan)
                .append("和").setForegroundColor(Color.BLACK)
                .append("《隐私协议》").setForegroundColor(Color.BLUE)
                .setUnderline()
                .setClickSpan(privacySpan)
                .append("，此协议对使用过程中可能出现的个人信息收集、使用、共享和保护等情况进行了说明，点击“同意”即表示您已阅读并同意全部条款。")
                .setForegroundColor(Color.BLACK)
                .create()
        } else {
            // Update wording. The three conditions below cannot be true together, so only the
            // documents whose required version is above the accepted one are linked. For example,
            // privacy accepted 1 with required 2 and user up to date adds only the privacy link.
            utils.append("       掌上单一窗口APP的")

            if (isNeedAgree(ProtocolFirstType.PRIVACY) && !isNeedAgree(ProtocolFirstType.USER)) {
                utils.append("《隐私协议》").setForegroundColor(Color.BLUE)
                    .setUnderline()
                    .setClickSpan(privacySpan)
            }
            if (!isNeedAgree(ProtocolFirstType.PRIVACY) && isNeedAgree(ProtocolFirstType.USER)) {
                utils.append("《用户协议》").setForegroundColor(Color.BLUE)
                    .setUnderline()
                    .setClickSpan(userSpan)
            }

            if (isNeedAgree(ProtocolFirstType.PRIVACY) && isNeedAgree(ProtocolFirstType.USER)) {
                utils.append("《用户协议》").setForegroundColor(Color.BLUE)
                    .setUnderline()
                    .setClickSpan(userSpan)
                utils.append("和")
                utils.append("《隐私协议》").setForegroundColor(Color.BLUE)
                    .setUnderline()
                    .setClickSpan(privacySpan)
            }
            utils.append("内容进行了更新，请您及时查看。如您在上述更新修改内容实施后继续使用所涉及的服务，将视为您已同意各项更新修改内容。")
                .setForegroundColor(Color.BLACK)
                .create()
        }
    }

    /**
     * Hold the same roles as the privacy fields, for the user agreement.
     */
    var newUserProtocolVersion: Int? = null // 当前用户协议版本号
    var oldUserProtocolVersion: Int? = null // 已同意用户协议版本号

    /**
     * Chooses which cached pair of fields and which storage name each method uses.
     */
    enum class ProtocolFirstType {
        PRIVACY,
        USER
    }

    companion object {
        /**
         * SYNCHRONIZED lazy creates the single instance once, even when several threads ask at
         * once. The getter is renamed so that, on the JVM, it does not clash with the
         * getInstance() function below.
         */
        @get:JvmName("instanceLazy") val instance: ProtocolFirstUtil by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ProtocolFirstUtil()
        }
        @JvmStatic fun getInstance() = instance

    }
}
