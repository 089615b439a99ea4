/*
 * Shows the signed-in user's message list and opens a message's detail screen when a notification
 * asks for one. Login state decides whether the login prompt layer is visible; when signed in, the
 * view model is asked for server and system messages on resume, on pull-to-refresh and on the
 * "syncCookieOK" bus event. Each emission of the view model's msgList replaces the adapter data,
 * and with no filter active all system messages collapse into one merged row at the top. A sticky
 * "openNotification" event triggers a fetch, then a delayed handler message looks the message up
 * in the local database and opens its detail at most once per resume, guarded by
 * openMessageActivity.
 */
package com.sw.sma.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.Html
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.welbera.base.base.BaseActivity
import com.welbera.base.util.ToastUtils
import com.welbera.base.util.progress.Utils
import com.sw.cas.CASInfoUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.R
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.ClickUtil
import com.sw.sma.Utils.MsgFilterUtil
import com.sw.sma.Utils.MsgSubscribeUtil
import com.sw.sma.adapter.MyMsgListAdapter
import com.sw.sma.database.AppDatabase
import com.sw.sma.database.MessageEntity
import com.sw.sma.entity.JPushExtraResult
import com.sw.sma.entity.MessageListBean
import com.sw.sma.viewModel.MyMsgViewModel
import com.privolin.config.Api
import kotlinx.android.synthetic.main.activity_my_msg_list.*
import java.util.ArrayList
import java.util.Calendar

class MyMsgListActivity : BaseActivity<MyMsgViewModel>(), OnRefreshLoadMoreListener {
    var adapter: MyMsgListAdapter? = null
    override fun initLayout(): Int {
        return R.layout.activity_my_msg_list
    }

    override fun initViewModel(): Class<MyMsgViewModel> {
        return MyMsgViewModel::class.java
    }

    /**
     * Whatever screen returns, requestCode and data are ignored: the caller always gets RESULT_OK
     * with isNeedBindingAccount set to false, and this screen closes.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val intent = intent
        intent.putExtra("isNeedBindingAccount", false)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun initLiveData() {
        // After cookies are synced, both message lists are requested again, but only while logged
        // in.
        LiveEventBus.get<Any?>("syncCookieOK").observe(this@MyMsgListActivity, object : androidx.lifecycle.Observer<Any?> {
            override fun onChanged(o: Any?) {
                if (CASInfoUtil.getInstance().isLogin) {
                    viewModel?.getServiceMsgList(this@MyMsgListActivity, {}, true)
                    viewModel?.getServiceSysMsgList(this@MyMsgListActivity)
                }
            }
        })
        // Every emission rebuilds the whole displayed list from scratch, so the adapter never
        // holds stale rows.
        viewModel?.msgList?.observe(this@MyMsgListActivity, androidx.lifecycle.Observer<List<MessageListBean?>?> { it ->
            LogUtils.d("触发数据库变化 " + it?.size)
            if (it != null) {
                val list: MutableList<MessageListBean?> = ArrayList<MessageListBean?>()
                if (viewModel?.filterType?.value == null) {//若有筛选时不展示
                    val list1: MutableList<MessageListBean?> = ArrayList<MessageListBean?>()
                    for (i in it.indices) {
                        LogUtils.d("触发数据库变化 msgId " + it[i]?.msgId)
                        // isMerge is set on the emitted objects themselves, and the row click
                        // handler later relies on it. Example: an emission of [system A, user B,
                        // system C] flags A and C, but only A is added here, so the list becomes
                        // [A, B].
                        if (it[i]?.msgType == "系统消息") {
                            it[i]!!.isMerge = true
                            list1.add(it[i])
                        }
                    }
                    // Only the first system message becomes the merged row; the remaining system
                    // messages are not shown in this list.
                    if (list1.size > 0) {
                        list.add(list1[0])
                    }
                    LogUtils.d("触发数据库变化 list " + list.size)

                    //中间消息
                    val tempList: MutableList<MessageListBean?> = ArrayList<MessageListBean?>()
                    for (i in it.indices) {
                        if (it[i]?.msgType != "系统消息") {
                            tempList.add(it[i])
                        }
                    }
                    LogUtils.d("触发数据库变化 tempList " + tempList.size)
                    list.addAll(tempList)
                    adapter?.setNewData(list)
                } else {
                    // While a filter is set, rows are shown exactly as emitted, with no merged
                    // system row.
                    adapter?.setNewData(it)
                }
                // The unread count is recomputed after each list update.
                viewModel?.selectUnReadMsgCount(this@MyMsgListActivity)
            }
        })
        LiveEventBus.get("openNotification", JPushExtraResult::class.java).observeSticky(this@MyMsgListActivity, object : androidx.lifecycle.Observer<JPushExtraResult?> {
            override fun onChanged(result: JPushExtraResult?) {
                // Only notifications that carry a messageId and whose url is the empty string are
                // handled here. Because the event is observed sticky, an event posted before this
                // screen subscribed is still delivered.
                if (CASInfoUtil.getInstance().isLogin && result!!.messageId != null && result.url == "") {
                    viewModel?.getServiceMsgList(this@MyMsgListActivity, {
                        LogUtils.e("openNotification 请求接口成功")
                        // The lookup runs 500 ms after the fetch succeeds. what = 0 and the
                        // messageId in obj match the single case the handler handles.
                        handler.sendMessageDelayed(Message().apply {
                            what = 0
                            obj = result.messageId
                        }, 500)
                    }, true)
                }
            }
        })
    }

    override fun initView() {
        initSwipeRefresh(this)
        adapter = MyMsgListAdapter()
        // The no-data layout appears whenever the adapter's list is empty.
        if (adapter != null) adapter!!.setEmptyView(R.layout.widget_no_data_layout, mRecyclerView.rootView as ViewGroup)
        mRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRecyclerView.adapter = adapter
        adapter?.setOnItemChildClickListener { _, view, _ ->
            val bean = view.tag as MessageListBean
            when (view.id) {
                R.id.mLayoutDetail -> {
                    // Only the merged system row built by the msgList observer has isMerge true,
                    // so it opens the full system message list instead of a single detail.
                    if (bean.isMerge!!) {
                        startActivity(MySysMsgListActivity::class.java)
                    } else {
                        MyMsgListDetailActivity.openActivity(this@MyMsgListActivity, bean.id)
                    }
                }
                R.id.tv_menu1 -> {
                    viewModel?.readMsg(this@MyMsgListActivity, bean.id)
                }
                R.id.tv_menu2 -> {
                    viewModel?.deleteMsg(this@MyMsgListActivity, bean.id)
                }
            }

        }
        //消息关注
        mLayoutMsgFollow.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    MsgSubscribeUtil.showView(this@MyMsgListActivity, rootView!!, Api.getInstance().MAS_SERVER_SUBSCRIBE)
                }

            })
        //搜索
        mLayoutSearchEdit.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    startActivity(MyMsgSearchActivity::class.java)
                }

            })
        //筛选
        mLayoutFilter.setOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View?) {
                    MsgFilterUtil.showFilterView(this@MyMsgListActivity, rootView!!, object : MsgFilterUtil.OnFilterViewClickListener {
                        override fun onSubmit(startTime: Calendar?, endTime: Calendar?, type: String?, isRead: Boolean?) {
                            viewModel?.filterMsg(this@MyMsgListActivity, startTime, endTime, type, isRead)
                        }

                    })

                }

            })

        //如果是未登录提示
        mTvLoginTips.text = Html.fromHtml("登录后才可查看消息，<font color='#FF7F00'>请先登录</font>")
        mBtnLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!ClickUtil.isFastClick()) {
                    VerifyAuthUtil.verifyLoginAuth(this@MyMsgListActivity, null)
                }
            }

        })
        // reLoginMsg also runs in onResume, so a signed-in user triggers it on both creation and
        // each resume.
        if (CASInfoUtil.getInstance().isLogin) {
            viewModel?.reLoginMsg(this@MyMsgListActivity)
        }

    }

    /**
     * There is no paging: load-more only stops the indicator.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        stopLoadMoreRefresh()
    }

    /**
     * The indicator is stopped at once rather than when the requests finish. The same two requests
     * as the cookie-sync observer are then issued.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        stopLoadMoreRefresh()
        if (CASInfoUtil.getInstance().isLogin) {
            viewModel?.getServiceMsgList(this@MyMsgListActivity, {}, true)
            viewModel?.getServiceSysMsgList(this@MyMsgListActivity)
        }

    }

    /**
     * Becomes true once a notification has opened a detail screen. It blocks a second open and
     * suppresses the "message not found" toast, and it is cleared in onResume.
     */
    var openMessageActivity = false
    @SuppressLint("HandlerLeak")
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    Utils.getInstance().showLoadingDialog(this@MyMsgListActivity)
                    // The message is read from the local database through the application context
                    // held by X5Cookies.
                    val db = AppDatabase.getInstance(X5Cookies.getInstance().appContext!!)
                    if (db != null) {
                        val messageDao = db.messageDao()
                        if (messageDao != null) {
                            // The query is keyed by the logged-in user name and the notification's
                            // messageId. It returns LiveData, so the answer arrives in onChanged
                            // and may arrive more than once.
                            val result = messageDao.loadMessageByMessageId(CASInfoUtil.getInstance().loginUserName, msg.obj as String)
                            result?.observe(this@MyMsgListActivity, object : androidx.lifecycle.Observer<MessageEntity?> {
                                override fun onChanged(msg: MessageEntity?) {
                                    // The loading dialog is dismissed on every emission, whether
                                    // or not the message was found.
                                    Utils.getInstance().dismissLoadingDialog()
                                    LogUtils.e("openNotification 查询sql msg ==null  " + (msg == null))
                                    if (msg != null) {
                                        if (!openMessageActivity) {
                                            openMessageActivity = true
                                            // The observer detaches once the message is found, so
                                            // later database changes cannot reopen the detail
                                            // screen.
                                            result?.removeObserver(this)
                                            MyMsgListDetailActivity.openActivity(this@MyMsgListActivity, msg.id)
                                        }
                                    } else {
                                        if (!openMessageActivity) {
                                            ToastUtils.showShort("消息不存在")
                                        }
                                    }
                                }

                            })
                        }

                    }

                }
            }

        }
    }

    /**
     * On each resume, login state is checked again: the login layer is hidden and fresh data
     * requested when signed in, otherwise the layer is shown.
     */
    override fun onResume() {
        super.onResume()
        LogUtils.d("Fragment生命周期 onResume")
        if (CASInfoUtil.getInstance().isLogin) {
            mLayoutNeedLogin.visibility = View.GONE
            viewModel?.getServiceMsgList(this@MyMsgListActivity, {}, true)
            viewModel?.getServiceSysMsgList(this@MyMsgListActivity)
            viewModel?.reLoginMsg(this@MyMsgListActivity)
        } else {
            mLayoutNeedLogin.visibility = View.VISIBLE
        }
        // Clearing the flag lets the next notification open a detail screen again.
        openMessageActivity = false
    }
}
