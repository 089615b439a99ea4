/*
 * Builds a login widget by inflating a layout that holds WeChat and Alipay icons. Every
 * constructor inflates that layout into this view, so the setters, which look the icons up by id,
 * only work after construction. Callers attach their own click handlers to the icons, or call open
 * to start authorization directly.
 */
package com.pribelio.third_auth_login

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout

import com.blankj.utilcode.util.ActivityUtils
import com.pribelio.third_auth_login.ThirdAuthLoginUtil.Type

class ThirdAuthLoginView : LinearLayout {
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    fun initView(context: Context) {
        // Attaches the inflated children to this view itself, which is why findViewById in the
        // setters can find the icons.
        inflate(context, R.layout.widget_com_pribelio_third_auth_login_view, this)
    }

    fun setWechat(clickListener: OnClickListener) {
        (findViewById<ImageView>(R.id.mIvWeChatLogin)).setOnClickListener(clickListener)
    }

    fun setAlipay(clickListener: OnClickListener) {
        (findViewById<ImageView>(R.id.mIvAliPayLogin)).setOnClickListener(clickListener)
    }

    /**
     * 公共调用的登录方法
     */
    fun open(type: Type) {
        // The request is made against whatever activity is currently on top, not against this
        // view's own context.
        ThirdAuthLoginUtil.getInstance().requestAuth(ActivityUtils.getTopActivity(), type, true)
    }
}
