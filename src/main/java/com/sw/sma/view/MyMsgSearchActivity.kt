/*
 * A message search screen that queries the view model as the user types, on the keyboard's search
 * action, or on a tap on a saved history tag. Each handler shows either the results panel or the
 * history tag cloud and hides the other. Results arrive asynchronously through the searchMsgList
 * LiveData, which fills resultAdapter and the count label. Past queries are kept as a JSON string
 * list in shared preferences under "app"/"searchMsgHistory". The searchListJson getter reads that
 * list afresh on each access, saveSearchListJson appends to it and cleanSearchListJson wipes it.
 */
package com.sw.sma.view

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.welbera.base.base.BaseActivity
import com.sw.sma.R
import com.sw.sma.Utils.EditViewUtils
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.adapter.MyMsgSearchListAdapter
import com.sw.sma.adapter.SearchHistoryAdapter
import com.sw.sma.database.MessageEntity
import com.sw.sma.viewModel.MyMsgViewModel
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.activity_my_msg_search.*

class MyMsgSearchActivity : BaseActivity<MyMsgViewModel>() {

    // Tag adapter for the search history; it is created in initView and stays null until then.
    var adapter: SearchHistoryAdapter? = null
    // Its searchText is set just before each selectLikeMsg call, and that same value is passed as
    // the query.
    var resultAdapter: MyMsgSearchListAdapter? = null

    override fun initLayout(): Int {
        return R.layout.activity_my_msg_search
    }

    override fun initViewModel(): Class<MyMsgViewModel>? {
        return MyMsgViewModel::class.java
    }

    override fun initLiveData() {
        // Bound to the activity lifecycle. A null list is ignored, so the previous results and
        // count stay on screen. An empty list sets the count to 0 and leaves the adapter showing
        // its empty view.
        viewModel?.searchMsgList?.observe(this, object : Observer<List<MessageEntity?>?> {
            override fun onChanged(list: List<MessageEntity?>?) {
                LogUtils.d("searchMsgList = " + GsonUtils.toJson(list))
                list?.let {
                    //查询结果数
                    mTvSearchMsgCount.text = "共搜出相关消息" + it.size + "条"
                    resultAdapter?.setNewData(it)
                }

            }
        })

    }

    override fun initView() {
        EditViewUtils.getInstance().disableCopyAndPaste(mEtSearch)
        //清空输入框内容
        mIvInputClean.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mEtSearch.setText("")
                mIvInputClean.visibility = View.GONE

                mLayoutSearchResult.setVisibility(View.GONE)
                mLayoutSearchHistory.setVisibility(View.VISIBLE)

                // Reloads the tags from storage so newly saved entries appear. The watcher's empty
                // branch refreshes this adapter as well.
                adapter?.setNewData(searchListJson)
                // Empties the result list as well, so rows for the cleared text are not kept.
                resultAdapter?.setNewData(ArrayList())

            }
        })

        //返回
        mTvBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        //搜索历史
        adapter = SearchHistoryAdapter(flowLayout, searchListJson)
        flowLayout.adapter = adapter
        flowLayout.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(
                view: View,
                position: Int,
                parent: FlowLayout
            ): Boolean {
                // adapter was assigned just above, before this listener can fire, so the !! holds
                // here.
                val text: String? = adapter!!.getItem(position)
                // setText fires the text watcher, which already searches when the text
                // is not empty. The lines below then run the search again.
                mEtSearch.setText(text)

                mLayoutSearchResult.setVisibility(View.VISIBLE)
                mLayoutSearchHistory.setVisibility(View.GONE)

                // Reads the text back from the field after setText, trimmed, so the query matches
                // what the watcher used.
                resultAdapter?.searchText = mEtSearch.getText().toString().trim()
                //进行搜索
                viewModel?.selectLikeMsg(this@MyMsgSearchActivity, resultAdapter?.searchText!!)
                return false
            }
        })

        //删除搜索历史
        mIvClean.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // Clears the tags on screen at once, then wipes the stored list. Later reads of
                // searchListJson then return an empty list.
                adapter?.setNewData(ArrayList())
                cleanSearchListJson()
            }
        })

        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This runs on every keystroke, so typing "abc" searches for "a", "ab" and
                // "abc" in turn. History is saved by the search action or on opening a result.
                if (s?.length!! > 0) {
                    mIvInputClean.visibility = View.VISIBLE

                    mLayoutSearchResult.visibility = View.VISIBLE
                    mLayoutSearchHistory.visibility = View.GONE

                    resultAdapter?.searchText = mEtSearch.getText().toString().trim()

                    //进行搜索
                    viewModel?.selectLikeMsg(this@MyMsgSearchActivity, resultAdapter?.searchText!!)
                } else {
                    mIvInputClean.visibility = View.GONE

                    mLayoutSearchResult.visibility = View.GONE
                    mLayoutSearchHistory.visibility = View.VISIBLE
                    // Rereads history from storage, so queries saved since the cloud was last
                    // filled now show.
                    adapter?.setNewData(searchListJson)
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        mEtSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {

                when (actionId) {
                    // Only the search action is handled. Other actions fall through to return
                    // false, so the system still handles them.
                    EditorInfo.IME_ACTION_SEARCH ->
                        {
                            mLayoutSearchResult.setVisibility(View.VISIBLE)
                            mLayoutSearchHistory.setVisibility(View.GONE)
                            resultAdapter?.searchText = mEtSearch.getText().toString().trim()
                            //进行搜索
                            viewModel?.selectLikeMsg(this@MyMsgSearchActivity, resultAdapter?.searchText!!)
                            // The trimmed query is saved. For example, "  abc " is stored as
                            // "abc", while blank text and repeats are dropped by
                            // saveSearchListJson.
                            saveSearchListJson(mEtSearch.getText().toString().trim())
                            return false
                        }
                    else -> {
                    }
                }
                return false
            }
        })

        resultAdapter = MyMsgSearchListAdapter()
        // This layout is what the list shows whenever the result data is empty.
        resultAdapter?.setEmptyView(R.layout.widget_no_data_layout, mRecyclerView.rootView as ViewGroup)
        mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.adapter = resultAdapter
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(resources.getDrawable(R.drawable.drawable_divider_item_decoration_msg_search))
        mRecyclerView.addItemDecoration(itemDecoration)

        resultAdapter?.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View,
                position: Int
            ) {
                // Relies on the result adapter having put the row's MessageEntity in the child
                // view's tag.
                val messageEntity = view.tag as MessageEntity
                when (view.id) {
                    R.id.mLayoutItem -> {
                        // Opening a result also records the query that found it, even if the
                        // search action was never pressed.
                        saveSearchListJson(mEtSearch.getText().toString().trim())
                        //预跳转详情页面
                        MyMsgListDetailActivity.openActivity(
                            this@MyMsgSearchActivity,
                            messageEntity.id
                        )
                    }
                }

            }
        })
    }

    //获取 共享参数存储的list
    private val searchListJson: MutableList<String>
        get() {
            // Rebuilt on every access, so each call returns a new ArrayList. Callers can change it
            // without touching storage until it is written back.
            val jsonStr: String? =
                ObjectSaveToSP.getObjectFromShare(this, "app", "searchMsgHistory") as String?
            val searchList = ArrayList<String>()
            LogUtils.d(" 查询历史 " + searchList.size)
            try {
                if (jsonStr != null && jsonStr.length > 0) {
                    // Parses with a TypeToken for a string list. Any parse or cast failure is
                    // caught below and yields an empty list.
                    val templist = GsonUtils.fromJson<Any?>(jsonStr, object :
                        TypeToken<List<String?>?>() {}.type) as MutableList<String>
                    searchList.addAll(templist)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return searchList
        }

    //向 共享参数存储的list中保存
    private fun saveSearchListJson(text: String) {
        //不保存空，以及重复的
        if (text != "") {
            // Read-modify-write of the stored list, with new queries appended at the end. For
            // example, with ["a","b"] stored, saving "c" gives ["a","b","c"], and saving "a" again
            // writes nothing.
            val jsonStr: MutableList<String> = searchListJson
            if (!jsonStr.contains(text)) {
                jsonStr.add(text)
                ObjectSaveToSP.setObjectToShare(
                    this,
                    "app",
                    "searchMsgHistory",
                    GsonUtils.toJson(jsonStr)
                )
            }
        }
    }

    //清空 共享参数存储的list
    private fun cleanSearchListJson() {
        // Stores null under the key, which the getter treats the same as an empty history.
        ObjectSaveToSP.setObjectToShare(this, "app", "searchMsgHistory", null)
    }

    // Left empty; leaving this screen is handled by the mTvBack listener.
    override fun onLeftClick(v: View?) {

    }
}
