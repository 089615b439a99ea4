/*
 * Drives a screen's status display: a wait dialog while loading, and a HintLayout that shows an
 * icon and a hint for empty or error states. Both are cached in fields on first use and reused
 * afterwards. showComplete hides whichever is showing, and showLayout dismisses the dialog before
 * it shows the hint.
 */
package com.welbera.base.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import com.welbera.base.R
import com.welbera.base.base.hjq.BaseDialog
import com.welbera.base.widget.dialog.WaitDialog

class StatusManager{

    private var mDialog: BaseDialog? = null

    fun showLoading(activity: FragmentActivity){
        // The dialog is built once, for the first activity passed in, and reused afterwards, even
        // if a later call passes a different activity.
        if (mDialog == null) {
            mDialog = WaitDialog.Builder(activity)
                .setMessage("加载中...")
                .create()
        }

        // 如果这个对话框已经显示了，就不需要再显示了
        if (!mDialog!!.isShowing) {
            mDialog!!.show()
        }

    }

    fun showComplete(){
        mDialog?.apply {
            // 如果这个对话框正在显示，就关闭
            if (isShowing) {
                dismiss()
            }
        }

        mHintLayout?.apply {
            // 如果当前是显示状态就隐藏
            if (isShow) {
                hide()
            }
        }
    }

    fun showEmpty(view :View){
        showLayout(view,R.drawable.icon_no_data,"暂无数据")
    }

    fun showError(view :View){
        val context = view.context
        if (isNetworkAvailable(context)) {
            showLayout(view,R.drawable.icon_no_data,"请求出错了")
        } else {
            showLayout(view,R.drawable.icon_no_data,"没有网络了")
        }
    }


    /**
     * Set by the first showLayout call and then kept, so later calls ignore the view they are
     * passed.
     */
    private var mHintLayout: HintLayout? = null

    fun hasNetError(){
    }

    fun showLayout(view : View, iconId : Int, textStr :String){
        var drawable = view.resources.getDrawable(iconId)
        showLayout(view,drawable,textStr)
    }

    /**
     * 显示提示布局
     *
     * @param drawable          图标
     * @param hint              提示文本
     */
    fun showLayout(view :View, drawable: Drawable, hint: CharSequence) {
        // 如果有等待框就优先取消掉
        mDialog?.apply {
            // 如果这个对话框正在显示，就关闭
            if (isShowing) {
                dismiss()
            }
        }

        // 首次使用时查找 HintLayout
        if (mHintLayout == null) {
            // A HintLayout passed directly is used as it is, and a ViewGroup is searched for one.
            if (view is HintLayout) {
                mHintLayout = view
            } else if (view is ViewGroup) {
                mHintLayout = findHintLayout(view)
            }
        }

        mHintLayout!!.show()
        mHintLayout!!.setIcon(drawable)
        mHintLayout!!.setHint(hint)
    }

    private fun isNetworkAvailable(context:Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        // Reports false when there is no active network, which makes showError pick the no-network
        // text.
        return info!=null&&info.isConnected

    }
    /**
     * 查找 HintLayout
     */
    private fun findHintLayout(group: ViewGroup): HintLayout? {
        // 循环遍历每个 ViewGroup 下面的子 View
        val viewCount = group.childCount
        var childView: View
        // Each child is checked and then its subtree is searched before the next sibling, so the
        // first match in layout order wins.
        for (i in 0 until viewCount) {
            childView = group.getChildAt(i)
            if (childView is HintLayout) {
                return childView
            }
            if (childView is ViewGroup) {
                val result = findHintLayout(childView)
                if (result != null) {
                    return result
                }
            }
        }
        return null
    }
}
