/*
 * Shows the user's system messages in a vertical list with row buttons for opening the detail,
 * marking the message read or deleting it. The view model's sysMsgList live data drives the list:
 * initLiveData feeds each emission to the adapter. initView, onRefresh and onLoadMore only ask the
 * view model to query again.
 */
package com.sw.sma.view

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.welbera.base.base.BaseActivity
import com.sw.sma.R
import com.sw.sma.adapter.MySysMsgListAdapter
import com.sw.sma.database.MessageEntity
import com.sw.sma.viewModel.MyMsgViewModel
import kotlinx.android.synthetic.main.activity_my_sys_msg_list.*

class MySysMsgListActivity : BaseActivity<MyMsgViewModel>(),OnRefreshLoadMoreListener {
    override fun initLayout(): Int = R.layout.activity_my_sys_msg_list

    override fun initViewModel(): Class<MyMsgViewModel> = MyMsgViewModel::class.java

    override fun initLiveData() {
        // A null emission is ignored, so the list keeps its old rows. A non-null list replaces all
        // rows rather than appending to them, so load-more also shows a full fresh result.
        viewModel?.sysMsgList?.observe(this, Observer {

            it?.apply {
                adapter?.setNewData(this)
            }

        })
    }
    var adapter : MySysMsgListAdapter? = null

    override fun initView() {
        initSwipeRefresh(this)
        adapter = MySysMsgListAdapter()
        mRecyclerView.setLayoutManager(LinearLayoutManager(this, RecyclerView.VERTICAL, false))
        mRecyclerView.adapter = adapter
        // The tapped child view's tag must hold the row's MessageEntity, whose id is passed to
        // whichever action matches the view id; other child ids do nothing.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            var msg = view.tag as MessageEntity
            when (view.id) {
                R.id.mLayoutDetail -> {

                    MyMsgListDetailActivity.openActivity(this, msg.id)
                }
                R.id.tv_menu1 -> {
                    viewModel?.readMsg(this, msg.id)
                }
                R.id.tv_menu2 -> {
                    viewModel?.deleteMsg(this,msg.id)
                }
            }
        }

        viewModel?.selectSysMsg(this)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {

        // Refresh and load-more behave the same way: both stop the refresh indicator first and
        // then rerun the same query, with no page number kept.
        stopLoadMoreRefresh()
        viewModel?.selectSysMsg(this)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {

        stopLoadMoreRefresh()
        viewModel?.selectSysMsg(this)
    }



}
