/*
 * Keeps a searchable local store of H5 app records and exposes search results from it to the UI.
 * selectLikeH5App observes a DAO query, flags the first item of each bizType group and publishes
 * the whole list through searchAppList. lastSearchQuery carries the previous query between
 * searches so its observers can be detached first. requestNewH5AppList runs only when H5AppUtil
 * reports an update is needed. It posts to the server, turns the JSON reply into entities, deletes
 * the old rows, inserts the new ones on a separate thread and records the new version.
 */
package com.sw.sma.viewModel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.privolin.config.Api
import com.welbera.base.util.progress.Utils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.Utils.H5AppUtil
import com.sw.sma.database.AppDatabase
import com.sw.sma.database.H5AppEntity
import com.sw.sma.entity.H5AppListBean
import com.sw.sma.entity.H5AppListResult
import com.pribelio.sw.http_util.http.HttpUtil
import kotlinx.coroutines.launch
import java.util.Calendar

class H5AppViewModel : BaseViewModel() {

    /**
     * Receives the full filtered result of the latest search each time the observed query emits;
     * items that open a bizType group carry isGroupTop = true.
     */
    val searchAppList = MutableLiveData<List<H5AppListBean>>()
    /**
     * Holds the query LiveData from the most recent search so the next search can detach its
     * observers; null before the first search.
     */
    private var lastSearchQuery: LiveData<*>? = null
    /**
     * Returns silently when the database, the DAO or the query result is null; like is passed to
     * the DAO unchanged.
     */
    fun selectLikeH5App(owner: LifecycleOwner, like: String?) {
        val instance = AppDatabase.getInstance(ActivityUtils.getTopActivity())
        if (instance != null) {
            val h5AppDao = instance.h5AppDao()
            if (h5AppDao != null) {
                val h5AppListBeans = h5AppDao.findAllLikeH5App(like)
                if (h5AppListBeans != null) {
                    // Detaching the previous query keeps one active search observer per owner;
                    // otherwise older queries would keep overwriting searchAppList with stale
                    // results.
                    lastSearchQuery?.removeObservers(owner)
                    lastSearchQuery = h5AppListBeans
                    // Each call replaces the previous query's observers with a new observer on a
                    // new query result, tied to the owner's lifecycle.
                    h5AppListBeans.observe(owner) { list: List<H5AppListBean?>? -> val searchAppList1 = list?.filterNotNull()
                        if (searchAppList1 != null) {
                            // The map only records which bizType values were already seen and is
                            // never published. Example: bizTypes [A, A, B] mark items 0 and 2 as
                            // group tops and leave item 1 untouched; items with a null bizType are
                            // never marked.
                            val newAppList = mutableMapOf<String, H5AppListBean>()
                            for (app in searchAppList1) {
                                //数据按照bizType排序当遇到bizType从未出现过的时候表示这是一个新的分组的第一个
                                val bizType = app.bizType
                                if (bizType != null) {
                                    if (!newAppList.containsKey(bizType)) {
                                        app.isGroupTop = true
                                        newAppList[bizType] = app
                                    }
                                }
                            }
                            // The whole non-null list is published, not the map values, so every
                            // member of each group stays in the result.
                            searchAppList.value = searchAppList1
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no update is needed; otherwise it shows a loading dialog, and each
     * callback below dismisses it.
     */
    fun requestNewH5AppList(context: Context) {
        if (H5AppUtil.getInstance().isNeedUpdate){
            //需要联网获取当前版本的所有应用信息
            Utils.getInstance().showLoadingDialog(context)
            viewModelScope.launch {
                // Only the two-argument onSuccess parses the reply; the one-argument form just
                // closes the dialog.
                HttpUtil.post(Api.getInstance().POST_ALL_H5APP,object : HttpUtil.HttpResponseListener{
                    override fun onSuccess(msg: String?) {
                        Utils.getInstance().dismissLoadingDialog()
                    }

                    override fun onSuccess(msg: String?, cookie: String?) {
                        Utils.getInstance().dismissLoadingDialog()
                        LogUtils.d("requestNewH5AppList onSuccess msg = $msg cookie = $cookie")
                        try {
                            // A null or blank body skips parsing, which leaves the stored apps and
                            // the saved version unchanged.
                            if (msg != null && msg.isNotEmpty() && !msg.isBlank()){
                                //将APP信息写入数据库方便本地进行搜索
                                val h5AppEntityList = mutableListOf<H5AppEntity>()

                                //开始读取应用信息
                                val allH5AppBean = GsonUtils.fromJson<H5AppListResult>(msg,H5AppListResult::class.java)
                                val allApp = allH5AppBean.resultData?.allApp
                                if (allApp != null) {
                                    for (bean in allApp){
                                        val appId = bean.appId
                                        val appName = bean.appName
                                        val appDescribe = bean.appDescribe
                                        val appIcon = bean.appIcon
                                        val appUrl = bean.appUrl
                                        val appBizType = bean.appBizType
                                        val appBiztypeName = bean.appBiztypeName
                                        val appBiztypeIndex = bean.appBiztypeIndex
                                        val appFirstBizType = bean.appFirstBizType
                                        val appFirstBiztypeName = bean.appFirstBiztypeName
                                        val appFirstBiztypeIndex = bean.appFirstBiztypeIndex


                                        // Every entity gets the flag true, the version being
                                        // fetched and three separate Calendar instances set to the
                                        // current time.
                                        val h5AppEntity = H5AppEntity(
                                            appId,
                                            appName,
                                            appDescribe,
                                            appIcon,
                                            appUrl,
                                            appBizType,
                                            appBiztypeName,
                                            appBiztypeIndex,
                                            appFirstBizType,
                                            appFirstBiztypeName,
                                            appFirstBiztypeIndex,
                                            true,
                                            H5AppUtil.getInstance().newVersion,
                                            Calendar.getInstance(),
                                            Calendar.getInstance(),
                                            Calendar.getInstance()
                                        )
                                        h5AppEntityList.add(h5AppEntity)
                                    }
                                    // With no parsed apps nothing is deleted and no version is
                                    // saved, so a later call requests the list again.
                                    if (h5AppEntityList.size > 0){
                                        //删除掉所有的过期应用
                                        val h5AppDao = AppDatabase.getInstance(context)?.h5AppDao()
                                        // The delete runs on the callback's own thread and
                                        // finishes before the insert thread is started, so old
                                        // rows are gone before new ones arrive.
                                        h5AppDao?.deleteAll()

                                        // The insert runs on its own thread, so the method
                                        // continues and saves the version without waiting for the
                                        // rows to be written.
                                        Thread(Runnable {
                                            val h5AppDao = AppDatabase.getInstance(context)?.h5AppDao()
                                            h5AppDao?.insertAll(h5AppEntityList)
                                        }).start()

                                        //将这一版存入了版本号
                                        H5AppUtil.getInstance().keepOldVersion(H5AppUtil.getInstance().newVersion)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // Any parse or database exception is printed and swallowed; if it is
                            // thrown before keepOldVersion, the version is not saved.
                            e.printStackTrace()
                        }
                    }

                    // A failure only closes the dialog and logs the code; the stored apps and
                    // version stay as they were.
                    override fun onFail(errorCode: Int) {
                        Utils.getInstance().dismissLoadingDialog()
                        LogUtils.d("onFail errorCode = $errorCode")
                    }

                    // A 302 reply is handled like a failure: the dialog closes, the cookie and
                    // ticket are only logged, and nothing is stored.
                    override fun on302(cookie: String?, ticket: String?){
                        Utils.getInstance().dismissLoadingDialog()
                        LogUtils.d("on302 cookie = $cookie ticket = $ticket")
                    }

                })
            }
        }
    }

}
