/*
 * Generic base screen on top of the hjq BaseActivity that sets up swipe-back before the parent
 * onCreate. In initViewInterFace it builds the view model, binds the title bar, subscribes to the
 * view model's msg and code LiveData, and then hands over to the subclass's initLiveData and
 * initView. Subclasses supply the layout id, the view-model class and their own observers.
 * Loading, empty and error layouts are delegated to one StatusManager. A SmartRefreshLayout found
 * in the content tree gets forwarded refresh callbacks and is stopped whenever a message arrives.
 * Resources are served with the saved font scale and the default display density.
 */
package com.welbera.base.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.Observer

import cn.bingoogolapple.swipebacklayout.BGASwipeBackHelper

import com.blankj.utilcode.util.LogUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.welbera.base.R
import com.welbera.base.ktExt.getViewModel
import com.welbera.base.ktExt.toast
import com.welbera.base.util.DisplayUtil
import com.welbera.base.util.SpUtils
import com.welbera.base.viewModel.BaseViewModel
import com.welbera.base.widget.StatusManager

/**
 * T is the view-model type. The class is also the swipe-back delegate and the title bar listener,
 * so both helpers call back into this instance.
 */
abstract class BaseActivity<T : BaseViewModel> : com.welbera.base.base.hjq.BaseActivity(), BGASwipeBackHelper.Delegate, OnTitleBarListener {
    /**
     * pare:viewModel
     */
    @get:JvmName("viewModelValue")
    var viewModel: T? = null
    /**
     * The property getter is renamed on the JVM to viewModelValue, so this explicit getViewModel
     * does not clash with the accessor's signature; titleBar uses the same scheme.
     */
    fun getViewModel() = viewModel

    /**
     * desc:滑动关闭当前页，及其帮助类
     */
    var mSwipeBackHelper: BGASwipeBackHelper? = null
    /**
     * Cached after the first lookup in initSwipeRefresh. It stays null when the content tree has
     * no SmartRefreshLayout, and stopLoadMoreRefresh then does nothing.
     */
    private var mSmartRefreshLayout: SmartRefreshLayout? = null
    @get:JvmName("titleBarValue")
    var titleBar: TitleBar? = null
    fun getTitleBar() = titleBar
    private val mStatusManager: StatusManager = StatusManager()

    //是否需要显示消息
    open fun needShowMsg(): Boolean {
        // Returning false skips the msg and code observers. Messages are then neither toasted nor
        // used to end loading and refresh.
        return true
    }

    /**
     * On API 26 the platform rejects a fixed orientation for translucent or floating activities,
     * so the stored orientation is cleared first. Both this and swipe-back setup finish before
     * super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        //Android 8.0 上透明或浮动界面时重置屏幕方向
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
            && isTranslucentOrFloating()
        ) {
            fixOrientation()
        }
        initSwipeBackFinish()
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int {
        // initLayout is called twice, and a null result maps to 0. For example, null gives 0, and
        // a resource id is passed through unchanged.
        return if (initLayout() == null) 0 else initLayout()!!
    }

    override fun getTitleId(): Int = 0
    override fun isSupportSwipeBack() = true

    abstract fun initLayout(): Int?

    private fun initLayoutView(): View? {
        return null
    }

    abstract fun initView()
    override fun initData() {}
    abstract fun initViewModel(): Class<T>?
    abstract fun initLiveData()

    override fun onLeftClick(v: View?) {
        onBackPressed()
    }

    override fun onRightClick(v: View?) {}
    override fun onTitleClick(v: View?) {}

    /**
     * The order matters: viewModel must exist before the observers read it, and the subclass's
     * initLiveData and initView run last, so they see a ready viewModel and titleBar.
     */
    override fun initViewInterFace() {
        LogUtils.d("初始化 Activity")
        viewModel = getViewModel(this, initViewModel())
        initTitleBar()
        if (needShowMsg()) {
            initMsgLiveData()
            initCodeLiveData()
        }
        initLiveData()
        initView()
    }

    private fun initMsgLiveData() {
        // showMsgOK works as a one-shot latch. The first message is toasted and the flag set true,
        // and later deliveries skip the toast while it stays true, including the replay of the
        // last value to a new observer. Either way, loading and refreshing are stopped.
        viewModel?.msg?.observe(this, Observer {
            if (viewModel?.showMsgOK?.value!!) {
                //已经显示过一次了，直接过
            } else {
                toast(it)
                //表示显示过了
                viewModel?.showMsgOK?.value = true
            }
            showComplete()
            stopLoadMoreRefresh()
        })
    }

    private fun initCodeLiveData() {
        // Same latch on showCodeOK: the first code switches to the error layout once, and later
        // codes are ignored while the flag is true.
        viewModel?.code?.observe(this, Observer {
            if (viewModel?.showCodeOK?.value!!) {
                //已经显示过一次了，直接过
            } else {
                showError()
                //表示显示过了
                viewModel?.showCodeOK?.value = true
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Activity.onTouchEvent only receives touches that no view consumed, so a tap on empty
        // space hides the keyboard.
        if (event?.action == MotionEvent.ACTION_DOWN) {//点击事件
            hideSoftKeyboard()
        }
        return super.onTouchEvent(event)
    }

    /**
     * 隐藏软键盘
     */
    private fun hideSoftKeyboard() {
        // Hiding is posted to the focused view's queue and runs after the current event. Without a
        // focused view, nothing happens.
        val focus = currentFocus
        if (focus != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            focus.post(Runnable { inputMethodManager?.hideSoftInputFromWindow(focus.windowToken, 0) })
        }
    }

    /**
     * desc:切换至下一个界面
     */
    fun <K> startActivity(cls: Class<K>, data: String) {
        val intent = Intent()
        intent.setClass(this, cls)
        // The string travels under the extra key "data".
        intent.putExtra("data", data)
        startActivity(intent)
    }

    /**
     * 在新任务中启动界面
     */
    fun <K> startActivityNewTask(cls: Class<K>) {
        val intent = Intent()
        intent.setClass(this, cls)
        // setFlags replaces any existing flags rather than adding to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    /**
     * 显示加载动画
     */
    fun showLoading() {
        // Loading is shown against the activity itself. Empty, error and custom layouts are placed
        // over getContentView.
        mStatusManager.showLoading(this)
    }

    /**
     * 加载完成
     */
    fun showComplete() {
        mStatusManager.showComplete()
    }

    /**
     * 显示空布局
     */
    fun showEmpty() {
        mStatusManager.showEmpty(getContentView())
    }

    /**
     * 显示错误布局
     */
    fun showError() {
        mStatusManager.showError(getContentView())
    }

    /**
     * 显示其他布局
     * iconId  图标
     * textStr 提示语
     */
    fun showLayout(iconId: Int, textStr: String) {
        mStatusManager.showLayout(getContentView(), iconId, textStr)
    }

    /**
     * 显示其他布局
     * drawable  图标
     * hint        提示语
     */
    fun showLayout(drawable: Drawable, hint: CharSequence) {
        mStatusManager.showLayout(getContentView(), drawable, hint)
    }

    fun initSwipeRefresh(listener: OnRefreshLoadMoreListener) {
        // Any status layout is cleared first. The refresh layout is looked up only once: either
        // the content view itself or the first match in a depth-first search of its children.
        showComplete()
        val contentView: View = getContentView()
        if (mSmartRefreshLayout == null) {
            if (contentView is SmartRefreshLayout) {
                mSmartRefreshLayout = contentView
            } else if (contentView is ViewGroup) {
                mSmartRefreshLayout = findSmartRefreshLayout(contentView)
            }
        }
        if (mSmartRefreshLayout != null) {
            // A wrapper forwards both callbacks to listener. Calling this again replaces the
            // previous listener on the cached layout.
            mSmartRefreshLayout!!.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    listener.onLoadMore(refreshLayout)
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    listener.onRefresh(refreshLayout)
                }
            })
        }
    }

    fun stopLoadMoreRefresh() {
        this.mSmartRefreshLayout?.finishLoadMore()
        this.mSmartRefreshLayout?.finishRefresh()
    }

    /**
     * 查找SmartRefreshLayout
     */
    private fun findSmartRefreshLayout(layout: ViewGroup): SmartRefreshLayout? {
        // Pre-order depth-first search: children are checked in index order, and a nested group is
        // searched fully before its later siblings, so the first match in layout order wins.
        for (i in 0 until layout.childCount) {
            val view = layout.getChildAt(i)
            if (view is SmartRefreshLayout) {
                return view
            } else if (view is ViewGroup) {
                val srl: SmartRefreshLayout? = findSmartRefreshLayout(view)
                if (srl != null) {
                    return srl
                }
            }
        }
        return null
    }

    fun initTitleBar() {
        val contentView: View = getContentView()
        // The lookup only runs while titleBar is null, so an earlier bar is kept. This activity
        // becomes its listener, which routes left clicks to onBackPressed.
        if (titleBar == null) {
            if (contentView is TitleBar) {
                titleBar = contentView
            } else if (contentView is ViewGroup) {
                titleBar = findTitleBar(contentView)
            }
        }
        titleBar?.setOnTitleBarListener(this)
    }

    /**
     * 查找TitleBar
     */
    private fun findTitleBar(layout: ViewGroup): TitleBar? {
        for (i in 0 until layout.childCount) {
            val view = layout.getChildAt(i)
            if (view is TitleBar) {
                return view
            } else if (view is ViewGroup) {
                val titleBar: TitleBar? = findTitleBar(view)
                if (titleBar != null) {
                    return titleBar
                }
            }
        }
        return null
    }

    /**
     * 初始化滑动返回
     */
    fun initSwipeBackFinish() {
        // This activity is both host and delegate, so the helper's swipe callbacks land here. A
        // release past the 0.3 threshold triggers the automatic return.
        mSwipeBackHelper = BGASwipeBackHelper(this, this)

        // 设置滑动返回是否可用
        mSwipeBackHelper?.setSwipeBackEnable(true)
        // 设置是否仅仅跟踪左侧边缘的滑动返回
        mSwipeBackHelper?.setIsOnlyTrackingLeftEdge(true)
        // 设置是否是微信滑动返回样式
        mSwipeBackHelper?.setIsWeChatStyle(true)
        // 设置阴影资源 id
        mSwipeBackHelper?.setShadowResId(R.drawable.bga_sbl_shadow)
        // 设置是否显示滑动返回的阴影效果
        mSwipeBackHelper?.setIsNeedShowShadow(true)
        // 设置阴影区域的透明度是否根据滑动的距离渐变
        mSwipeBackHelper?.setIsShadowAlphaGradient(true)
        // 设置触发释放后自动滑动返回的阈值
        mSwipeBackHelper?.setSwipeBackThreshold(0.3f)
        // 设置底部导航条是否悬浮在内容上
        mSwipeBackHelper?.setIsNavigationBarOverlap(false)
    }

    /**
     * 判断 Activity 是否是 Translucent 或者 Floating，是返回 true, 否则 false
     */
    private fun isTranslucentOrFloating(): Boolean {
        // Reads the platform's internal Window styleable and calls ActivityInfo's hidden
        // isTranslucentOrFloating through reflection. Any exception is printed and the result
        // stays false, which skips the orientation reset.
        var isTranslucentOrFloating = false
        try {
            @SuppressLint("PrivateApi") val styleableRes =
                Class.forName("com.android.internal.R\$styleable").getField("Window")[null] as IntArray
            val ta = obtainStyledAttributes(styleableRes)
            val m =
                ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            m.setAccessible(true)
            isTranslucentOrFloating = m.invoke(null, ta) as Boolean
            ta.recycle()
            m.setAccessible(false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isTranslucentOrFloating
    }

    /**
     * 将屏幕方向重置为未指定，成功返回 true
     */
    private fun fixOrientation(): Boolean {
        try {
            // Overwrites the private mActivityInfo so the stored orientation becomes UNSPECIFIED.
            // Returns false when the field cannot be found or read.
            val field = Activity::class.java.getDeclaredField("mActivityInfo")
            field.isAccessible = true
            val o = field[this] as ActivityInfo
            o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            field.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    override fun onSwipeBackLayoutExecuted() {
        // Runs once a swipe has passed the threshold, and hands the close to the helper's
        // swipeBackward.
        mSwipeBackHelper?.swipeBackward()
    }

    override fun onSwipeBackLayoutCancel() {}
    override fun onSwipeBackLayoutSlide(slideOffset: Float) {}
    override fun onBackPressed() {
        // 正在滑动返回的时候取消返回按钮事件
        if (mSwipeBackHelper != null) {
            if (mSwipeBackHelper!!.isSliding) {
                return
            }
            mSwipeBackHelper!!.backward()
        } else {
            super.onBackPressed()
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * 按保存的字体缩放和默认显示密度调整资源配置
     */
    override fun getResources(): Resources {
        // This runs on every resources request. A saved fontScale (default 1.0) is applied only
        // above 0.5: a stored 0.5 keeps the current scale, while 1.3 sets it. densityDpi is always
        // forced to the default display density, and updateConfiguration writes both into this
        // Resources object.
        val resources: Resources = super.getResources()
        val config = resources.configuration
        val fontScale: Float = SpUtils.getParam(this, "fontScale", 1.0f) as Float
        if (fontScale > 0.5) {
            config.fontScale = fontScale
        }
        config.densityDpi = DisplayUtil.getDefaultDisplayDensity()
        resources.updateConfiguration(config, resources.displayMetrics)
        return resources
    }
}
