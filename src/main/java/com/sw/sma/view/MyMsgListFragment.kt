/*
 * Shows the user's messages in a RecyclerView, kept in step with MyMsgViewModel and a local
 * message database. initLiveData seeds a default system-message row, refetches from the server
 * when "syncCookieOK" fires, and redraws on every msgList change. Unless a filter type is set, all
 * "系统消息" entries collapse into one merged row placed first. A sticky "openNotification" event
 * leads to a server fetch and then a delayed Handler message that looks the message up by id and
 * opens its detail page. onResume, pull-to-refresh and item clicks trigger further fetches, and
 * the shared openMessageActivity flag is cleared in onResume.
 */
package com.sw.sma.view

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.LogUtils
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.welbera.base.base.BaseFragment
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
import java.util.Calendar

/**
 * Implements OnRefreshLoadMoreListener so initSwipeRefresh(this) in initView routes pull gestures
 * to onRefresh and onLoadMore.
 */
class MyMsgListFragment : BaseFragment<MyMsgViewModel>(), OnRefreshLoadMoreListener{
    /*防止重复打开详情页面，在onResume中重置*/
    var openMessageActivity:Boolean = false

    override fun initLayout(): Int {
         return R.layout.activity_my_msg_list
     }

     override fun initViewModel(): Class<MyMsgViewModel> {
         return MyMsgViewModel::class.java
     }

     override fun initLiveData() {
         //放置一条默认的系统消息
          Thread{
             // Inserts one entity built from the login user name, the string "系统消息" and three
             // current-time Calendars; this runs on a new Thread so the database write stays off
             // the main thread.
             AppDatabase.getInstance(X5Cookies.getInstance().appContext!!)?.messageDao()
                 ?.insertAll(listOf(MessageEntity(CASInfoUtil.getInstance().loginUserName,"","","系统消息","系统",null,"",true,true, Calendar.getInstance(),Calendar.getInstance(),Calendar.getInstance())))

          }.start()

             //登录后同步成功的观察者，通知getServiceMsgList(true)
             LiveEventBus.get<Any?>("syncCookieOK")
                 .observe(this, Observer {
                     // The event payload is ignored; only the login state decides whether both
                     // server lists are fetched.
                     if (CASInfoUtil.getInstance().isLogin){
                         viewModel?.getServiceMsgList(activity!!,{},true)
                         viewModel?.getServiceSysMsgList(activity!!)

                     }

                 })


         // Example: an emission [sysA, x, sysB, y] with no filter type becomes [sysA, x, y], with
         // sysA marked isMerge; with a filter type set the emission is shown unchanged.
         viewModel?.msgList?.observe(this, Observer {
             LogUtils.d("触发数据库变化 ${it?.size}")
             it?.let {
                 var list = mutableListOf<MessageListBean>()
                 if (viewModel?.filterType?.value == null) {
                     var tempList = mutableListOf<MessageListBean>()
                     it.forEach { msg ->
                         LogUtils.d("触发数据库变化 msgId ${msg?.msgId}")
                         // Every system message gets isMerge set, but only the first one in
                         // database order is kept below.
                         if (msg?.msgType == "系统消息") {
                             msg.isMerge = true
                             tempList.add(msg)
                         }
                     }

                     // No merged row is added when the emission holds no system messages.
                     if (tempList.size > 0) {
                         list.add(tempList[0])
                     }
                     LogUtils.d("触发数据库变化 list ${list.size}")


                     // filter keeps the original order, and null entries pass because null never
                     // equals "系统消息".
                     tempList = it.filter {
                         it?.msgType != "系统消息"
                     }.toMutableList()
                     LogUtils.d("触发数据库变化 tempList ${tempList.size}")
                     list.addAll(tempList)

                     adapter?.setNewData(list)
                 }else{
                     adapter?.setNewData(it)
                 }

                 //获取未读消息数
                 viewModel?.selectUnReadMsgCount(this)

             }
         })




         LiveEventBus.get("openNotification", JPushExtraResult::class.java).
                 observeSticky(this, Observer {
                     // Acts only for a logged-in user and an event with a non-null messageId and
                     // an empty url; observeSticky also delivers an event posted before this
                     // observer was registered.
                     if(CASInfoUtil.getInstance().isLogin && (it.messageId != null && it.url == "")) {
                         viewModel?.getServiceMsgList(activity!!, {
                             LogUtils.e("openNotification " + "请求接口成功")
                             if (handler != null) {
                                 val msg = Message()
                                 msg.what = 0
                                 msg.obj = it.messageId
                                 // The message id travels in obj as a String and is looked up 500
                                 // ms after the fetch callback runs.
                                 handler.sendMessageDelayed(msg, 500)
                             }
                         }, true)
                     }
                 })
     }

     /**
      * Only what == 0 is handled; obj must be a String, otherwise the cast in the lookup throws
      * ClassCastException.
      */
     val handler: Handler = object : Handler() {
         override fun handleMessage(msg: Message) {
             super.handleMessage(msg)

             if (msg.what == 0) {
                 Utils.getInstance().showLoadingDialog(activity)
                 // This observer is removed after its first result. openMessageActivity
                 // stops the detail page from being opened more than once.
                 val liveData = AppDatabase.getInstance(X5Cookies.getInstance().appContext!!)?.messageDao()
                     ?.loadMessageByMessageId(CASInfoUtil.getInstance().loginUserName,msg.obj as String)
                 liveData?.observe(
                         this@MyMsgListFragment,
                         object : Observer<MessageEntity?> {
                           override fun onChanged(it: MessageEntity?) {
                             // Detaching first means a later database change to this message
                             // cannot open the detail page again.
                             liveData?.removeObserver(this)
                             Utils.getInstance().dismissLoadingDialog()
                             LogUtils.e("openNotification 查询sql msg ==null  " + (it == null))
                             if(it != null){
                                 if (!openMessageActivity){
                                     openMessageActivity = true
                                     MyMsgListDetailActivity.openActivity(activity!!,it.id)
                                 }
                             }else{
                                 // The toast appears only while no detail page has been opened
                                 // since the last onResume.
                                 if (!openMessageActivity) {
                                     ToastUtils.showShort("消息不存在")
                                 }
                             }
                           }
                         })


             }
         }
     }
     var adapter: MyMsgListAdapter? = null

     override fun onLeftClick(v: View?) {

     }

     override fun initView() {
         // Sizes the spacer view to the status bar height so content starts below it.
         view!!.findViewById<View>(R.id.mMyStatusBar).layoutParams =
             LinearLayout.LayoutParams(
                 LinearLayout.LayoutParams.MATCH_PARENT,
                 ImmersionBar.getStatusBarHeight(activity as Activity)
             )
         initSwipeRefresh(this)
         adapter = MyMsgListAdapter()

         adapter?.run {
             // The empty layout is attached to the RecyclerView's root view and appears when the
             // adapter has no data.
             this.setEmptyView(R.layout.widget_no_data_layout,this@MyMsgListFragment.view!!.findViewById<RecyclerView>(R.id.mRecyclerView).rootView as ViewGroup)
         }

         view!!.findViewById<RecyclerView>(R.id.mRecyclerView).layoutManager = LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false)
         view!!.findViewById<RecyclerView>(R.id.mRecyclerView).adapter = adapter
         adapter?.setOnItemChildClickListener { adapter, view, i ->
             val messageListBean = view.tag as MessageListBean
             when(view.id){
                 R.id.mLayoutDetail ->{
                     // A merged row opens the system-message list instead of a single detail page;
                     // a null isMerge throws here.
                     if (messageListBean.isMerge!!){
                         startActivity(MySysMsgListActivity::class.java)
                     }else{
                         MyMsgListDetailActivity.openActivity(activity as Activity,messageListBean.id)
                     }
                 }

                 R.id.tv_menu1 ->{
                     // Marking as read and deleting both go through the view model with the row's
                     // id.
                     viewModel?.readMsg(context!!,messageListBean.id)
                 }
                 R.id.tv_menu2 ->{
                     viewModel?.deleteMsg(context!!,messageListBean.id)
                 }
                 else ->{}
             }
         }

         //关注消息
         view!!.findViewById<LinearLayout>(R.id.mLayoutMsgFollow).setOnClickListener {
             MsgSubscribeUtil.showView(activity as Context,rootView!!, Api.getInstance().MAS_SERVER_SUBSCRIBE)
         }
         //搜索
         view!!.findViewById<LinearLayout>(R.id.mLayoutSearchEdit).setOnClickListener {
             startActivity(MyMsgSearchActivity::class.java)
         }

         //筛选
         view!!.findViewById<LinearLayout>(R.id.mLayoutFilter).setOnClickListener {
             MsgFilterUtil.showFilterView(activity as Context,rootView!!,object : MsgFilterUtil.OnFilterViewClickListener{
                 override fun onSubmit(startTime: Calendar?, endTime: Calendar?, type: String?, isRead: Boolean?) {
                     // All four filter values may be null and are passed through unchanged.
                     viewModel?.filterMsg(this@MyMsgListFragment,startTime,endTime,type,isRead)
                 }
             })
         }

         view!!.findViewById<TextView>(R.id.mTvLoginTips).text = Html.fromHtml("登录后才可查看消息，<font color='#FF7F00'>请先登录</font>")

         view!!.findViewById<Button>(R.id.mBtnLogin).setOnClickListener {
             // The login check runs only when isFastClick returns false, which filters repeated
             // taps.
             if (!ClickUtil.isFastClick()){
                 VerifyAuthUtil.verifyLoginAuth(activity,null)
             }
         }

         // A user who is already logged in gets reLoginMsg once when the view is built; onResume
         // calls it again.
         if (CASInfoUtil.getInstance().isLogin) {
             viewModel?.reLoginMsg(this)
         }


     }

     /**
      * There is no paging; load-more only stops the indicator.
      */
     override fun onLoadMore(refreshLayout: RefreshLayout) {
         stopLoadMoreRefresh()
     }

     override fun onRefresh(refreshLayout: RefreshLayout) {
         // The indicator is stopped before fetching, so it does not wait for the server response.
         stopLoadMoreRefresh()
         if (CASInfoUtil.getInstance().isLogin) {
            viewModel?.getServiceMsgList(activity!!,{},true)
             viewModel?.getServiceSysMsgList(activity!!)
         }

     }

     override fun onResume() {
         super.onResume()
         LogUtils.d("Fragment生命周期 onResume")
         if (CASInfoUtil.getInstance().isLogin){
             // The login prompt layout is hidden for a logged-in user and shown otherwise.
             view!!.findViewById<LinearLayout>(R.id.mLayoutNeedLogin).visibility = View.GONE
             viewModel?.getServiceMsgList(activity!!,{},true)
             viewModel?.getServiceSysMsgList(activity!!)

             viewModel?.reLoginMsg(this)

         }else{
             view!!.findViewById<LinearLayout>(R.id.mLayoutNeedLogin).visibility = View.VISIBLE
         }
         // Clearing the flag here lets a later notification open a detail page again after the
         // user returns to this screen.
         openMessageActivity = false
     }



 }
