/*
 * Shows one stored message. initView reads the "sid" extra, asks the view model to mark that
 * message read, and observes it by id so that each emitted MessageEntity refills the title, body,
 * type, time and footer views. The body depends on msgType. For "系统消息" it is plain text rendered
 * as HTML. For "订阅消息", msgContent is parsed as MessageListResult JSON, and the detail pairs of the
 * matching message become styled key/value lines with at most one link per line.
 */
package com.sw.sma.view

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.TabStopSpan
import android.text.style.URLSpan
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.lifecycle.Observer

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.welbera.base.base.BaseActivity
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.database.MessageEntity
import com.sw.sma.entity.MessageListResult
import com.sw.sma.viewModel.MyMsgViewModel

import java.text.SimpleDateFormat

/**
 * 详情界面
 */
class MyMsgListDetailActivity : BaseActivity<MyMsgViewModel>() {
    /**
     * Formats receipt times as year/month/day plus 24-hour time, using the default locale.
     */
    var sdf: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")

    companion object {
        // Passes the message id as the "sid" extra, which initView reads back with 0 meaning
        // absent.
        fun openActivity(activity: Activity, sid: Int) {
            val intent = Intent()
            intent.putExtra("sid", sid)
            intent.setClass(X5Cookies.instance.appContext!!, MyMsgListDetailActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun initLayout() = R.layout.activity_my_msg_list_detail

    override fun initViewModel() = MyMsgViewModel::class.java

    /**
     * An id of 0 skips everything, so the screen stays empty. The observer rebuilds all five views
     * each time the observed data emits.
     */
    override fun initView() {
        try {
            val sid = intent.getIntExtra("sid", 0)
            if (sid != 0) {
                //获取此信息详情
                viewModel?.readMsg(this, sid)
                viewModel?.selectMsgById(sid)?.observe(this, Observer { data ->
                    findViewById<TextView>(R.id.mTvTitle)?.text = data?.msgTitle
                    contentBuilder(data, findViewById(R.id.mTvContent))
                    findViewById<TextView>(R.id.mTvType)?.text = typeBuilder(data)
                    findViewById<TextView>(R.id.mTvTime)?.text = timeBuilder(data)
                    findViewById<TextView>(R.id.mTvFooter)?.text = footerBuilder(data)
                })
            }
        } catch (e: Exception) {
            LogUtils.e(e.localizedMessage)
        }
    }

    /**
     * Turns each line feed and each carriage return into a <br> so breaks survive HTML parsing. A
     * "\r\n" pair therefore gives two breaks, and null gives an empty string.
     */
    fun parseContent(content: String?): String {
        var localContent = content?.replace("\n", "<br>")
        localContent = localContent?.replace("\r", "<br>")
        return localContent ?: ""
    }

    /**
     * Sets tv's text as a side effect and also returns a Spanned. For an unknown or null msgType
     * it returns an empty Spanned and leaves tv untouched.
     */
    private fun contentBuilder(data: MessageEntity?, tv: TextView): Spanned {
        return when (data?.msgType) {
            "系统消息" -> {
                Html.fromHtml(parseContent(data.msgContent)).also { tv.text = it }
            }
            "订阅消息" -> {
                LogUtils.d("data.msgContent = ${data.msgContent}")
                val contentJson =
                    GsonUtils.fromJson(data.msgContent, MessageListResult::class.java)

                val mSpannableStringBuilder = SpannableStringBuilder()
                // Only messages whose messageId equals the entity's msgId contribute lines. If
                // several match, their details are appended in list order.
                contentJson.retData?.messages!!.forEachIndexed { _, it ->
                    if (it.messageId == data.msgId) {
                        it.detail!!.forEach { it1 ->
                            val key = it1.key ?: ""
                            val value = it1.value ?: ""
                            // Each line is "key:\tvalue\n". For example, key "Name" and value
                            // "Bob" give length 10: the key spans 0..4, and the value part starts
                            // at 5, which is the tab.
                            SpannableString("$key:\t$value\n").apply {
                                val mSpanStart: Int
                                val mSpanEnd: Int
                                // Puts a tab stop at 300 pixels so the values line up in one
                                // column after the keys.
                                setSpan(
                                    TabStopSpan.Standard(300),
                                    0,
                                    this.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )

                                // Only the detail whose key equals linkname gets the URL. Its span
                                // stops one short of the length, so the trailing newline is not
                                // clickable; in the example above the link covers 5..9.
                                if (key == it.linkname) {
                                    mSpanStart = key.length + 1
                                    mSpanEnd = this.length - 1

                                    setSpan(
                                        URLSpan(it.url),
                                        mSpanStart,
                                        mSpanEnd,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )

                                    setSpan(
                                        ForegroundColorSpan(Color.parseColor("#00A0E9")),
                                        mSpanStart,
                                        this.length,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                } else {
                                    // Non-link value parts, tab included, are drawn black up to
                                    // the end of the line.
                                    mSpanStart = key.length + 1
                                    mSpanEnd = this.length

                                    setSpan(
                                        ForegroundColorSpan(Color.BLACK),
                                        mSpanStart,
                                        mSpanEnd,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                    )
                                }

                                // Colors only the key itself. The colon at index key.length lies
                                // outside both this span and the value span, so it keeps the
                                // view's default color.
                                setSpan(
                                    ForegroundColorSpan(Color.parseColor("#A0A5AA")),
                                    0,
                                    key.length,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                )

                            }.also { s ->
                                mSpannableStringBuilder.append(s)
                            }
                        }
                    }
                }
                val res = HtmlCompat.fromHtml(
                    parseContent(
                        mSpannableStringBuilder.toString()
                    ), HtmlCompat.FROM_HTML_MODE_LEGACY
                )
                tv.text = mSpannableStringBuilder
                // Without this movement method the URLSpan would not respond to taps.
                tv.movementMethod = LinkMovementMethod.getInstance()
                res
            }
            else -> {
                Html.fromHtml("")
            }
        }
    }

    fun typeBuilder(data: MessageEntity?): String {
        // Returns the stored type label unchanged. The same value selects the body and footer
        // handling.
        return data?.msgType!!
    }

    fun timeBuilder(data: MessageEntity?): String {
        return sdf.format(data?.receiptTime?.timeInMillis)
    }

    /**
     * Every type except "系统消息" parses msgContent as JSON, joins the footer of each message whose
     * messageId equals msgId, and renders the result as HTML. "系统消息" gets an empty footer.
     */
    fun footerBuilder(data: MessageEntity?): Spanned {
        return when (data?.msgType) {
            "系统消息" -> {
                Html.fromHtml("")
            }
            else -> {
                val contentJson =
                    GsonUtils.fromJson(data?.msgContent, MessageListResult::class.java)
                var tempFooter = ""
                contentJson.retData?.messages!!.forEachIndexed { _, it ->
                    if (it.messageId == data?.msgId) {
                        tempFooter += "${it.footer}"
                    }
                }
                Html.fromHtml(tempFooter)
            }
        }
    }

    /**
     * Left empty because initView observes the message directly.
     */
    override fun initLiveData() {

    }
}
