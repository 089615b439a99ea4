/*
 * Fetches two kinds of messages from the server, stores them in the local database, and gives
 * screens LiveData views of the stored rows. getServiceMsgList and getServiceSysMsgList each send
 * a cursor saved per login user in shared preferences (flagNo or mobileTimestamp). They save the
 * cursor the server returns, turn each received item into a MessageEntity and insert the batch on
 * a plain background thread. The select and filter methods observe DAO queries with the given
 * LifecycleOwner and copy the non-null rows into msgList, searchMsgList or sysMsgList. deleteMsg
 * and readMsg write single rows on their own threads and report nothing back, so screens see those
 * changes only through the queries they observe.
 */
package com.sw.sma.viewModel

import android.app.Activity
import android.content.Context
import android.util.ArrayMap
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.sqlite.db.SimpleSQLiteQuery
import com.blankj.utilcode.util.CloneUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.util.progress.Utils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.cas.VerifyAuthUtil
import com.sw.sma.SwAuth.X5Cookies
import com.sw.sma.Utils.ObjectSaveToSP
import com.sw.sma.database.AppDatabase
import com.sw.sma.database.MessageEntity
import com.sw.sma.entity.MessageListBean
import com.sw.sma.entity.MessageListResult
import com.sw.sma.entity.MessageSysListResult
import com.privolin.config.Api
import com.pribelio.sw.http_util.http.HttpUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.coroutines.launch

class MyMsgViewModel:BaseViewModel() {
    /**
     * Guards getServiceSysMsgList, as msgListLock guards getServiceMsgList. While a flag is set, a new
     * call returns without sending a request. Every callback path clears it, so a path that skips
     * clearing it blocks all later calls.
     */
    var sysMsgListLock = false
    var msgListLock = false
    val msgList: MutableLiveData<List<MessageListBean>> = MutableLiveData()
    val searchMsgList: MutableLiveData<List<MessageEntity>> = MutableLiveData()
    /**
     * Holds the query whose observer feeds searchMsgList, so that selectLikeMsg can detach it
     * before it observes a new one.
     */
    private var lastSearchQuery: LiveData<List<MessageEntity?>?>? = null
    // The query that last filled msgList; a new filter or reload replaces its observers.
    private var lastListQuery: LiveData<List<MessageListBean?>?>? = null
    /**
     * Filled only by selectSysMsg.
     */
    val sysMsgList: MutableLiveData<List<MessageEntity>> = MutableLiveData()
    /**
     * Set by filterMsg to the type it filters on, or to null when that call applies no type
     * filter.
     */
    val filterType: MutableLiveData<String> = MutableLiveData()
    val like:MutableLiveData<String> = MutableLiveData()
    val unReadNum:MutableLiveData<Int> = MutableLiveData()
    /**
     * Parses server time strings in the default time zone. A string that does not fit the pattern
     * makes parse throw, and both fetch methods catch that in their try blocks.
     */
    var sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    /**
     * Shows the loading dialog and sends a GET request. Every callback dismisses the dialog, but
     * only the two-argument onSuccess runs success; the one-argument onSuccess, onFail and on302
     * do not.
     */
    fun testIf(context: Context, success: () -> Unit){
        Utils.getInstance().showLoadingDialog(context)
        viewModelScope.launch{
            HttpUtil.get(Api.getInstance().CAS_HOST + "/masserver/sw/app/sub/getMessage",object :
                HttpUtil.HttpResponseListener{
                override fun onSuccess(msg: String) {
                    LogUtils.d("onSuccess msg = $msg")
                    Utils.getInstance().dismissLoadingDialog()
                }

                override fun onSuccess(msg: String, cookie: String) {
                    LogUtils.d("onSuccess msg = $msg")
                    Utils.getInstance().dismissLoadingDialog()
                    success()
                }

                override fun onFail(errorCode: Int) {
                    LogUtils.d("onFail errorCode = $errorCode")
                    Utils.getInstance().dismissLoadingDialog()
                }

                override fun on302(cookie: String, ticket: String) {
                    LogUtils.d("on302")
                    Utils.getInstance().dismissLoadingDialog()
                }

            })
        }
    }

    /**
     * Returns at once while msgListLock is held. When goLogin is true, context must be an
     * Activity, because on302 casts it to one. success runs only from the two-argument onSuccess
     * after the response parses, whether or not failCode is "0". It does not run on an exception,
     * on onFail, on on302 or on the one-argument onSuccess.
     */
    fun getServiceMsgList(context: Context,success: () -> Unit,goLogin:Boolean){
        if (msgListLock) return
        viewModelScope.launch {
            val objectFromShare =
                ObjectSaveToSP.getObjectFromShare(
                    context,
                    CASInfoUtil.getInstance().loginUserName,
                    "flagNo"
                )
            val map = ArrayMap<String, Any>()
            // With no saved cursor an empty string is sent. This is what happens on a user's first
            // fetch, and the reply then supplies the flagNo to store.
            map["flagNo"] = if (objectFromShare != null) objectFromShare as String else ""
            LogUtils.d("params = ${GsonUtils.toJson(map)}")
            msgListLock = true
            HttpUtil.postJSON(Api.getInstance().CAS_HOST + "/zsdyckserver/app/notice/getMessage",
                GsonUtils.toJson(map), object : HttpUtil.HttpResponseListener {
                    override fun onSuccess(msg: String) {
                        LogUtils.d("onSuccess msg = $msg")
                        Utils.getInstance().dismissLoadingDialog()
                        msgListLock = false
                    }

                    override fun onSuccess(msg: String, cookie: String) {
                        LogUtils.d("onSuccess msg = $msg")
                        Utils.getInstance().dismissLoadingDialog()
                        try {
                            val gson = GsonUtils.fromJson(msg, MessageListResult::class.java)
                            // Only failCode "0" counts as success here. Any other value clears the
                            // lock without touching the saved cursor or the database.
                            if (gson!=null&&gson.failCode=="0"){
                                // The new flagNo is saved before the loop runs, so if a
                                // receiptTime fails to parse below, the cursor has still moved on
                                // while none of this batch is inserted.
                                ObjectSaveToSP.setObjectToShare(
                                    context,
                                    CASInfoUtil.getInstance().loginUserName,
                                    "flagNo",
                                    gson.retData?.flagNo
                                )
                                val mList = ArrayList<MessageEntity>()
                                if (gson.retData?.messages!=null) {
                                    for (message in gson.retData?.messages!!) {
                                        // Each entity stores the whole response, deep-cloned, with
                                        // its messages list cut down to this one message, so the
                                        // stored JSON parses back as a MessageListResult that
                                        // holds one item. For example, a reply with 3 messages
                                        // gives 3 entities, each with a one-element messages list
                                        // and the same retData.flagNo.
                                        val cloneUtils =
                                            CloneUtils.deepClone(gson, MessageListResult::class.java)
                                        cloneUtils.retData?.messages =
                                            listOf(message)
                                        val calendar = Calendar.getInstance()
                                        // The server time goes into updateTime. receiptTime and
                                        // createTime are the local time at insert, and filterMsg
                                        // filters on that local receiptTime.
                                        calendar.timeInMillis = sdf.parse(message.receiptTime).time
                                        mList.add(
                                            MessageEntity(
                                                CASInfoUtil.getInstance().loginUserName,
                                                message.title,
                                                GsonUtils.toJson(cloneUtils),
                                                "订阅消息",
                                                "订阅消息",
                                                null,
                                                msgId = message.messageId,
                                                isRead = false,
                                                isDelete = false,
                                                receiptTime = Calendar.getInstance(),
                                                createTime = Calendar.getInstance(),
                                                updateTime = calendar
                                            )
                                        )
                                    }
                                }
                                Thread {
                                    LogUtils.d("插入数据库 list长度 ${mList.size}")
                                    // The lock is cleared only after the insert call returns, so a
                                    // new fetch cannot start while rows are still being written.
                                    // If getInstance returns null, nothing is inserted and the
                                    // lock is still cleared.
                                    AppDatabase.getInstance(context)?.messageDao()?.insertAllRepeat(mList)
                                    msgListLock = false
                                }.start()
                            }else{
                                msgListLock = false
                            }
                            // This runs right after the thread starts, so success can run before
                            // the rows are in the database.
                            success()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Utils.getInstance().dismissLoadingDialog()
                            msgListLock = false
                        }
                    }

                    override fun onFail(errorCode: Int) {
                        LogUtils.d("onFail errorCode = $errorCode")
                        Utils.getInstance().dismissLoadingDialog()
                        msgListLock = false
                    }

                    override fun on302(cookie: String, ticket: String) {
                        LogUtils.d("on302")
                        //认证失败跳转至登陆界面
                        if (goLogin) {
                            // This cast throws unless context is an Activity.
                            VerifyAuthUtil.verifyLoginAuth(context as Activity, null)
                        }
                        Utils.getInstance().dismissLoadingDialog()
                        msgListLock = false
                    }
                })
        }
    }

    /**
     * Takes no success callback, so results reach screens only through database queries such as
     * selectSysMsg. The same lock pattern as getServiceMsgList applies, with sysMsgListLock.
     */
    fun getServiceSysMsgList(context: Context){
        if (sysMsgListLock) return
        viewModelScope.launch {
            val objectFromShare =
                ObjectSaveToSP.getObjectFromShare(
                    context,
                    CASInfoUtil.getInstance().loginUserName,
                    "mobileTimestamp"
                )
            val map = ArrayMap<String, Any>()
            // The mobileTimestamp form field is sent only when a value is saved, so a user's first
            // fetch posts an empty map.
            if (objectFromShare != null) {
                map["mobileTimestamp"] = objectFromShare as String
            }
            LogUtils.d("params = ${GsonUtils.toJson(map)}")
            sysMsgListLock = true
            HttpUtil.post(Api.getInstance().CAS_HOST + "/zsdyckserver/app/news/getNewsByTimestamp",
                map, object : HttpUtil.HttpResponseListener {
                    override fun onSuccess(msg: String) {
                        LogUtils.d("onSuccess msg = $msg")
                        Utils.getInstance().dismissLoadingDialog()
                        sysMsgListLock = false
                    }

                    override fun onSuccess(msg: String, cookie: String) {
                        LogUtils.d("onSuccess msg = $msg")
                        Utils.getInstance().dismissLoadingDialog()
                        try {
                            val gson = GsonUtils.fromJson(msg, MessageSysListResult::class.java)
                            // This endpoint signals success with resultFlag "1", unlike the
                            // failCode "0" check in getServiceMsgList.
                            if (gson != null&&gson.resultFlag=="1") {
                                val list = ArrayList<MessageEntity>()
                                if (gson.resultData!=null){
                                    // The cursor is updated only when resultData is present.
                                    // customerTimestamp from the reply is stored under
                                    // mobileTimestamp and sent back on the next call.
                                    ObjectSaveToSP.setObjectToShare(
                                        context,
                                        CASInfoUtil.getInstance().loginUserName,
                                        "mobileTimestamp",
                                        gson.resultData?.customerTimestamp
                                    )
                                    if (gson.resultData?.mobileNewsList!=null){
                                        for (message in gson.resultData?.mobileNewsList!!) {
                                            val calendar = Calendar.getInstance()
                                            calendar.timeInMillis = sdf.parse(message.receiveTime).time
                                            // Here the content is newsContent as received, whereas
                                            // subscribed messages store JSON. Every row gets type
                                            // "系统消息" and "系统通知" in the two type fields.
                                            list.add(
                                                MessageEntity(
                                                    CASInfoUtil.getInstance().loginUserName,
                                                    message.newsTitle,
                                                    message.newsContent,
                                                    "系统消息",
                                                    "系统通知",
                                                    null,
                                                    msgId = message.newsId,
                                                    isRead = false,
                                                    isDelete = false,
                                                    receiptTime = Calendar.getInstance(),
                                                    createTime = Calendar.getInstance(),
                                                    updateTime = calendar
                                                )
                                            )
                                        }
                                    }

                                }
                                // Started even when the list is empty, because it is also what
                                // clears sysMsgListLock.
                                Thread {
                                    LogUtils.d("插入数据库 list2 长度 ${list.size}")
                                    AppDatabase.getInstance(context)?.messageDao()?.insertAll(list)
                                    sysMsgListLock = false
                                }.start()

                            }else{
                                sysMsgListLock = false
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Utils.getInstance().dismissLoadingDialog()
                            sysMsgListLock = false
                        }
                    }

                    override fun onFail(errorCode: Int) {
                        LogUtils.d("onFail errorCode = $errorCode")
                        Utils.getInstance().dismissLoadingDialog()
                        sysMsgListLock = false
                    }

                    override fun on302(cookie: String, ticket: String) {
                        LogUtils.d("on302")
                        Utils.getInstance().dismissLoadingDialog()
                        sysMsgListLock = false
                    }
                })
        }
    }

    /**
     * Runs on its own thread with no callback, so a caller learns the outcome only through an
     * observed query.
     */
    fun deleteMsg(context:Context,id:Int){
        Thread{
            AppDatabase.getInstance(context)?.messageDao()?.deleteMessage(id, true)
        }.start()
    }

    fun readMsg(context:Context,id:Int){
        Thread{
            AppDatabase.getInstance(context)?.messageDao()?.readMessage(id, true)
        }.start()
    }

    /**
     * The like value goes to the DAO unchanged, and each call replaces the previous query's
     * observers on searchMsgList.
     */
    fun selectLikeMsg(lifecycleOwner: LifecycleOwner,like:String){
        // removeObservers only removes observers added with this same owner. An observer added
        // earlier under a different owner stays attached to the old query.
        lastSearchQuery?.removeObservers(lifecycleOwner)
        // The '!!' throws if appContext has not been set.
        lastSearchQuery = AppDatabase.getInstance(X5Cookies.getInstance().appContext!!)
            ?.messageDao()?.findAllLikeMessage(CASInfoUtil.getInstance().loginUserName,false,like)
        lastSearchQuery?.observe(lifecycleOwner, {
                searchMsgList.value = it?.filterNotNull()
            })
    }

    /**重新查所有的消息*/
    fun reLoginMsg(lifecycleOwner: LifecycleOwner){
        lastListQuery?.removeObservers(lifecycleOwner)
        lastListQuery = AppDatabase.getInstance(X5Cookies.getInstance().appContext!!)
            ?.messageDao()?.loadAllMessage(CASInfoUtil.getInstance().loginUserName,false)
        lastListQuery?.observe(lifecycleOwner, {
                msgList.value = it?.filterNotNull()
            })
    }

    /**
     * Builds the SQL from the optional filters; a null argument drops its clause. For example,
     * with both times set, type "系统消息" and isRead false, the query is "... WHERE accountName = ?
     * AND receiptTime BETWEEN s AND e AND msgType = ? AND isRead = 0 AND isDelete = 0 ORDER BY
     * msgType,receiptTime DESC" with the args [user, "系统消息"].
     */
    fun filterMsg(lifecycleOwner: LifecycleOwner,
                  startTime:Calendar?,endTime:Calendar?,
                  type:String?,isRead:Boolean?){

        filterType.value = type

        val args = ArrayList<Any?>()
        var sql = "SELECT * FROM message WHERE accountName = ? "
        args.add(CASInfoUtil.getInstance().loginUserName)
        // The time range applies only when both ends are given; a single bound is ignored. BETWEEN
        // includes both ends, which are written into the SQL as millisecond numbers and not as
        // bind arguments.
        if (startTime!=null&&endTime!=null){
            sql += "AND receiptTime BETWEEN ${startTime.timeInMillis} AND ${endTime.timeInMillis} ";
        }
        if (type!=null){
            val typeSql = "AND msgType = ? ";
            sql += typeSql
            args.add(type)
        }
        if (isRead!=null){
            sql += if (isRead)
                "AND isRead = 1 "
            else
                "AND isRead = 0 "
        }
        // Rows are grouped by msgType first, and within each type the newest receiptTime comes
        // first.
        sql += "AND isDelete = 0 ORDER BY msgType,receiptTime DESC"
        LogUtils.d("SQL = $sql")
        lastListQuery?.removeObservers(lifecycleOwner)
        lastListQuery = AppDatabase.getInstance(X5Cookies.getInstance().appContext!!)
            ?.messageDao()?.findFilterMessage(SimpleSQLiteQuery(sql, args.toTypedArray()))
        lastListQuery?.observe(lifecycleOwner, {
                msgList.value = it?.filterNotNull()
            })
    }

    /**
     * Returns the DAO LiveData without observing it, so the caller must observe it. The result is
     * null when getInstance returns null.
     */
    fun selectMsgById(id:Int): LiveData<MessageEntity>? {
        return AppDatabase.getInstance(X5Cookies.getInstance().appContext!!)
            ?.messageDao()?.loadMessage(id) as LiveData<MessageEntity>?
    }

    /**
     * The query is not kept, so each call adds one more observer. Repeated calls with the same
     * owner leave every earlier query attached, and all of them write sysMsgList.
     */
    fun selectSysMsg(lifecycleOwner: LifecycleOwner){
        AppDatabase.getInstance(X5Cookies.getInstance().appContext!!)
            ?.messageDao()?.loadSysMessage(CASInfoUtil.getInstance().loginUserName,false)
            ?.observe(lifecycleOwner, {
                sysMsgList.value = it?.filterNotNull()
            })
    }

    /**
     * The count is not stored in unReadNum. It is posted on LiveEventBus under "setMsgBridge", and
     * only while the user is logged in and the value is not null. Like selectSysMsg, each call
     * adds another observer.
     */
    fun selectUnReadMsgCount(lifecycleOwner: LifecycleOwner){
        AppDatabase.getInstance(X5Cookies.getInstance().appContext!!)
            ?.messageDao()?.loadUnReadMessage(CASInfoUtil.getInstance().loginUserName)
            ?.observe(lifecycleOwner, {
                if (CASInfoUtil.getInstance().isLogin&&it!=null)
                    LiveEventBus.get<Int>("setMsgBridge").post(it)
            })
    }

}
