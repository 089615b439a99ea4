/*
 * A search screen for H5 apps. Typing in the field or pressing the keyboard's search action calls
 * H5AppViewModel.selectLikeH5App, and the matches come back through the searchAppList LiveData to
 * fill the result list. Past queries are stored in shared preferences as a JSON list of strings
 * under "app"/"searchAppHistory" and shown as tags while the field is empty. Opening a result
 * posts a JS call or a URL over LiveEventBus, records the query and closes the screen.
 */
package com.sw.sma.view

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.sw.sma.R
import com.sw.sma.Utils.EditViewUtils
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.adapter.SearchAppListAdapter
import com.sw.sma.adapter.SearchHistoryAdapter
import com.sw.sma.entity.H5AppListBean
import com.sw.sma.viewModel.H5AppViewModel
import com.privolin.config.Api
import kotlinx.android.synthetic.main.activity_search_app.*
import java.util.ArrayList

/**
 * title：搜索应用
 */
class SearchAppActivity : BaseActivity<H5AppViewModel>() {
    /**
     * Tag adapter for the search history, built in initView from the stored list and refilled
     * whenever the field is cleared.
     */
    var adapter : SearchHistoryAdapter? = null
    /**
     * Result list adapter. Its searchText is set before each query so it holds the trimmed text
     * that was searched.
     */
    var resultAdapter : SearchAppListAdapter? = null
    override fun initLayout(): Int? = R.layout.activity_search_app
    override fun initViewModel(): Class<H5AppViewModel>? = H5AppViewModel::class.java

    override fun initLiveData() {
        // Null emissions are ignored. If results arrive before resultAdapter exists, the null-safe
        // call drops them.
        viewModel?.searchAppList?.observe(this@SearchAppActivity, androidx.lifecycle.Observer {
            LogUtils.d("searchAppList = " + GsonUtils.toJson(it))
            if (it != null) {
                resultAdapter?.setNewData(it)
            }
        })
    }

    override fun initView() {
        EditViewUtils.getInstance().disableCopyAndPaste(mEtSearch)
        mIvInputClean.setOnClickListener {
            mEtSearch.setText("")
            mIvInputClean.visibility = View.GONE
            mLayoutSearchResult.visibility = View.GONE
            mLayoutSearchHistory.visibility = View.VISIBLE
            // Reloads the history from preferences so tags saved since the screen opened are
            // shown.
            adapter?.setNewData(getSearchListJson())
            resultAdapter?.setNewData(ArrayList())
        }
        mTvBack.setOnClickListener { finish() }
        adapter = SearchHistoryAdapter(flowLayout, getSearchListJson())
        flowLayout.adapter = adapter
        // Tapping a tag reruns that query but does not add to the history. The listener returns
        // false.
        flowLayout.setOnTagClickListener { view, position, parent ->
            mEtSearch.setText(adapter!!.getItem(position))
            mLayoutSearchResult.visibility = View.VISIBLE
            mLayoutSearchHistory.visibility = View.GONE
            resultAdapter?.searchText = mEtSearch.text.trim().toString()
            if (viewModel != null) {
                viewModel?.selectLikeH5App(this, resultAdapter?.searchText!!)
            }
            false
        }
        mIvClean.setOnClickListener {
            adapter?.setNewData(ArrayList())
            cleanSearchListJson()
        }
        mEtSearch.addTextChangedListener(object  : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any non-empty text counts, even spaces. For example, " " shows the result panel
                // and queries with searchText "" after trimming.
                if (s!!.isNotEmpty()) {
                    //搜索应用
                    mIvInputClean.visibility = View.VISIBLE
                    mLayoutSearchResult.visibility = View.VISIBLE
                    mLayoutSearchHistory.visibility = View.GONE
                    resultAdapter?.searchText = mEtSearch.text.trim().toString()
                    viewModel?.selectLikeH5App(this@SearchAppActivity, resultAdapter?.searchText!!)
                } else {
                    //搜索历史
                    mIvInputClean.visibility = View.GONE
                    mLayoutSearchResult.visibility = View.GONE
                    mLayoutSearchHistory.visibility = View.VISIBLE
                }
            }
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

        })
        mEtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME search action saves the query to history. Returning false lets the
                // editor's default handling continue.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mLayoutSearchResult.visibility = View.VISIBLE
                    mLayoutSearchHistory.visibility = View.GONE
                    resultAdapter?.searchText = mEtSearch.text.trim().toString()
                    viewModel?.selectLikeH5App(this@SearchAppActivity, resultAdapter?.searchText!!)
                    // saveSearchListJson ignores empty strings and repeats, so pressing search on
                    // a blank field stores nothing.
                    saveSearchListJson(mEtSearch.text.trim().toString())
                }
                return false
            }
        })
        resultAdapter = SearchAppListAdapter()
        // The no-data layout is shown whenever the result list is empty, including after the field
        // is cleared.
        resultAdapter?.setEmptyView(R.layout.widget_no_data_layout, mRecyclerView.rootView as ViewGroup)
        mRecyclerView.layoutManager =  LinearLayoutManager(this@SearchAppActivity, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.adapter = resultAdapter
        var itemDecor = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecor.setDrawable(resources.getDrawable(R.drawable.drawable_divider_item_decoration_h5app_search))
        mRecyclerView.addItemDecoration(itemDecor)
        resultAdapter?.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            val itemList = view.tag as H5AppListBean
            when(view.id){
                R.id.mTvOpenApp -> {
                    val pageValue = itemList.url
                    // A url starting with "js:" is sent as a script call. For example, "js:x"
                    // posts gotoSmall('js:x') to "jsFun". Any other url, such as "a/b", becomes
                    // CAS_HOST + "/a/b" and is posted to "loadURL".
                    if (pageValue!!.indexOf("js:") == 0) {
                        LiveEventBus.get("jsFun", String::class.java).post("gotoSmall('" + itemList.url + "')")
                    } else {
                        val url = Api.getInstance().CAS_HOST + "/" + itemList.url
                        LiveEventBus.get<Any>("loadURL").post(url)
                    }
                    saveSearchListJson(mEtSearch.text.trim().toString())
                    finish()
                }
            }
        }
        // Asks the view model for the app list once, when the view is set up.
        viewModel?.requestNewH5AppList(this@SearchAppActivity)
    }

    /**
     * 加载缓存搜索记录列表
     */
    private fun getSearchListJson(): MutableList<String> {
        // The stored value is treated as a JSON string. A null or empty value yields an empty
        // list.
        val searchListJson = ObjectSaveToSP.getObjectFromShare(this@SearchAppActivity, "app", "searchAppHistory")
        var searchList = ArrayList<String>()
        LogUtils.d(" 查询历史 " + searchList.size)
        // If the JSON fails to parse, the exception is caught and the list stays empty, so a
        // corrupted preference only hides the history.
        if (searchListJson != null && (searchListJson as String).isNotEmpty()) {
            try {
                val searchListType = object : TypeToken<List<String>>() {}.type
                searchList.addAll(GsonUtils.fromJson(
                    searchListJson as String?,
                    searchListType))
            } catch (e : Exception){
                e.printStackTrace()
            }
        }
        return searchList
    }

    /**
     * 保存搜索记录
     */
    private fun saveSearchListJson(history: String) {
        if(history != ""){
            val searchList = getSearchListJson()
            // New queries are appended at the end with no size limit. An exact duplicate leaves
            // the stored JSON unchanged.
            if(!searchList.contains(history)){
                searchList.add(history)
                ObjectSaveToSP.setObjectToShare(this@SearchAppActivity,"app", "searchAppHistory", GsonUtils.toJson(searchList))
            }
        }
    }
    /**
     * 清空查询记录
     */
    private fun cleanSearchListJson() {
        // Stores null, which getSearchListJson reads back as an empty history.
        ObjectSaveToSP.setObjectToShare(this@SearchAppActivity,"app", "searchAppHistory", null)
    }

    /**
     * Left-click is deliberately a no-op. The back action is handled by mTvBack instead.
     */
    override fun onLeftClick(v: View?) {

    }

}
