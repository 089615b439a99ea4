/*
 * Supplies a base Fragment that builds its view from a subclass layout, obtains a typed view
 * model, and wires common UI behaviour around them. onCreateView inflates the layout and resolves
 * the view model. onViewCreated then does lazy-load bookkeeping and locates the title bar. It
 * registers the message and error-code observers when needShowMsg allows, and finally calls
 * initLiveData and then initView. Status overlays go through a StatusManager, and pull-to-refresh
 * goes through the first SmartRefreshLayout found in the view tree.
 */
package com.welbera.base.base

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.LogUtils
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.welbera.base.R
import com.welbera.base.ktExt.getViewModel
import com.welbera.base.ktExt.getViewModelBindActivity
import com.welbera.base.ktExt.toast
import com.welbera.base.viewModel.BaseViewModel
import com.welbera.base.widget.StatusManager

/**
 * Fragment基类
 */
abstract class BaseFragment<T : BaseViewModel> : Fragment(), OnTitleBarListener {
    //当前transaction.add还是transaction.replace
    private var isReplaceFragment = false
    /**
     * Mirrors the last value passed to setUserVisibleHint; stays false for fragments that never
     * receive that call.
     */
    var isFragmentVisible = false
        private set

    /**
     * Becomes true on the first initLazyLoad call and is never reset, so later visible calls from
     * setUserVisibleHint go to onRestart instead.
     */
    protected var isLazyLoad = false
        private set
    var rootView: View? = null

    var bundle: Bundle? = null
    var layoutId: Int? = null
    var viewModel: T? = null
    var layoutView: View? = null
    var titleBar: com.hjq.bar.TitleBar? = null


    private val mStatusManager = StatusManager()
    private var mSmartRefreshLayout: SmartRefreshLayout? = null


    @CallSuper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        hideSoftKeyboard()
        bundle = savedInstanceState
        // initLayout is called again below, so it should return the same id each time.
        layoutId = initLayout()

        layoutView = initLayoutView()


        // initLayoutView returns null, so the view comes from inflating initLayout. If that is
        // null too, layoutView stays null and the !! in initTitleBar throws during onViewCreated.
        if (layoutView == null) {
            if (initLayout() != null) {
                layoutView = inflater.inflate(initLayout()!!, null)
            }
        }

        //如果layoutView已经被添加到了其他地方，需要将它移除掉
        if (container?.parent != null) {
            (container.parent as ViewGroup).removeView(layoutView)
        }


        LogUtils.d("初始化 Fragment" + javaClass.name)

        // viewModelIsBindActivity picks which of the two ktExt helpers is used; initViewModel
        // supplies the model class for either.
        viewModel = if (viewModelIsBindActivity()) {
            getViewModelBindActivity(this, initViewModel())
        } else {
            getViewModel(this, initViewModel())
        }

        return layoutView
    }


    abstract fun initViewModel(): Class<T>?


    override fun onDestroy() {
        super.onDestroy()

    }

    open fun viewModelIsBindActivity(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        rootView = view

        // Once setUserVisibleHint has been called, lazy load runs here only if the fragment is
        // visible; otherwise it runs at once. For example, a page whose hint was false skips this
        // and loads later from setUserVisibleHint.
        if (isReplaceFragment) {
            if (isFragmentVisible) {
                initLazyLoad()
            }
        } else {
            initLazyLoad()
        }
        initTitleBar()
        // These observers need viewModel, which onCreateView has already set; viewLifecycleOwner
        // ties them to this view's lifetime.
        if (needShowMsg()) {
            initMsgLiveData()
            initCodeLiveData()
        }
        initLiveData()

        initView()
    }

    private fun initMsgLiveData() {
        viewModel?.msg?.observe(viewLifecycleOwner, {
            // showMsgOK works as a one-shot guard: a message is toasted only while the flag is
            // false, and then the flag is set. Loading and refresh indicators are cleared on every
            // emission either way.
            if (viewModel?.showMsgOK?.value!!) {

            } else {
                toast(it)
                viewModel?.showMsgOK?.value = true
            }
            showComplete()
            stopLoadMoreRefresh()

        })


    }

    private fun initCodeLiveData() {
        viewModel?.code?.observe(viewLifecycleOwner, {
            // Same one-shot guard as for messages: the error layout is shown only while showCodeOK
            // is false, and then the flag is set.
            if (viewModel?.showCodeOK?.value!!) {

            } else {
                showError()
                viewModel?.showCodeOK?.value = true

            }
        })
    }

    private fun hideSoftKeyboard() {
        // 隐藏软键盘
        val view = activity?.currentFocus
        if (view != null) {
            val inputManager = activity?.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager?
            view.post {
                inputManager?.hideSoftInputFromWindow(
                    view.windowToken, 0
                )
            }
        }
    }

    protected fun onRestart() {

    }

    fun <K> startActivity(cls: Class<K>) {
        val intent = Intent()
        intent.setClass(context!!, cls)
        startActivity(intent)
    }

    fun <K> startActivity(cls: Class<K>, data: String) {
        val intent = Intent()
        intent.setClass(context!!, cls)
        // Passes the string under the "data" key, which ShowPhotoActivity reads as its image
        // source.
        intent.putExtra("data", data)
        startActivity(intent)
    }


    open fun needShowMsg(): Boolean = true

    abstract fun initLiveData()

    abstract fun initLayout(): Int?


    abstract fun initView()


    /**
     * Marks the fragment as paged and records its visibility. The mLayoutRoot lookup needs the
     * view to exist, so a visible call before view creation does nothing here and onViewCreated
     * handles the load.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        isReplaceFragment = true
        isFragmentVisible = isVisibleToUser
        if (isVisibleToUser && view?.findViewById<LinearLayout?>(R.id.mLayoutRoot) != null) {
            if (!isLazyLoad) {
                initLazyLoad()
            } else {
                onRestart()
            }
        }
    }


    /**
     * Only flips isLazyLoad, once; repeated calls have no further effect.
     */
    @CallSuper
    protected fun initLazyLoad() {
        if (!isLazyLoad) {
            isLazyLoad = true
        }
    }

    /**
     * Needs an attached activity. The other show* methods need rootView, which is set in
     * onViewCreated, so they work only after that.
     */
    fun showLoading() {
        mStatusManager.showLoading(activity!!)
    }

    fun showComplete() {
        mStatusManager.showComplete()
    }

    fun showEmpty() {
        mStatusManager.showEmpty(rootView!!)
    }

    fun showError() {
        mStatusManager.showError(rootView!!)
    }

    fun showLayout(iconId: Int, textStr: String) {
        mStatusManager.showLayout(rootView!!, iconId, textStr)
    }

    fun showLayout(drawable: Drawable, hint: CharSequence) {
        mStatusManager.showLayout(rootView!!, drawable, hint)
    }




    /**
     * Clears any status overlay, then finds the refresh layout and caches it: either layoutView
     * itself or the first SmartRefreshLayout in a depth-first child search. If none is found, the
     * refresh methods below do nothing.
     */
    fun initSwipeRefresh(listener: OnRefreshLoadMoreListener) {
        showComplete()

        val mLayout = layoutView!!

        if (mSmartRefreshLayout == null) {
            if (mLayout is SmartRefreshLayout) {
                mSmartRefreshLayout = mLayout
            } else if (mLayout is ViewGroup) {
                mSmartRefreshLayout = findSmartRefreshLayout(mLayout)
            }
        }

        mSmartRefreshLayout?.setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                listener.onLoadMore(refreshLayout)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                listener.onRefresh(refreshLayout)
            }

        })
    }

    fun closeLoadMore(isClose: Boolean) {
        // true disables load-more; false enables it again.
        mSmartRefreshLayout?.setEnableLoadMore(!isClose)

    }

    fun closeRefresh(isClose: Boolean) {
        mSmartRefreshLayout?.setEnableRefresh(!isClose)

    }

    fun stopLoadMoreRefresh() {
        mSmartRefreshLayout?.finishLoadMore()
        mSmartRefreshLayout?.finishRefresh()
    }

    /**
     * Depth-first in child order, so a nested match inside an earlier child wins over a later
     * direct child.
     */
    private fun findSmartRefreshLayout(viewGroup: ViewGroup): SmartRefreshLayout? {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is SmartRefreshLayout) {
                return child
            } else if (child is ViewGroup) {
                val result: SmartRefreshLayout? = findSmartRefreshLayout(child)
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * Finds the TitleBar once, in the same search order as findSmartRefreshLayout, and routes its
     * clicks to onLeftClick, onRightClick and onTitleClick.
     */
    fun initTitleBar() {
        val mLayout = layoutView!!

        if (titleBar == null) {
            if (mLayout is TitleBar) {
                titleBar = mLayout
            } else if (mLayout is ViewGroup) {
                titleBar = findTitleBar(mLayout)
            }
        }
        titleBar?.setOnTitleBarListener(this)

    }

    private fun findTitleBar(viewGroup: ViewGroup): TitleBar? {
        for (i in 0 until viewGroup.childCount) {
            val child = viewGroup.getChildAt(i)
            if (child is TitleBar) {
                return child
            } else if (child is ViewGroup) {
                val result: TitleBar? = findTitleBar(child)
                if (result != null) {
                    return result;
                }
            }
        }
        return null;
    }

    private fun initLayoutView(): View? {

        return null
    }

    /**
     * The left title-bar button acts as back for the hosting activity.
     */
    override fun onLeftClick(v: View?) {
        activity?.onBackPressed()
    }


    override fun onRightClick(v: View?) {

    }

    override fun onTitleClick(v: View?) {

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

}
