/*
 * Settings screen with entries for font size and cache clearing; it shows the total cache size
 * from DataCleanManager and rebuilds itself when a "changeTextSize" event arrives through
 * LiveEventBus.
 */
package com.sw.sma.view

import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer

import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.welbera.base.util.ToastUtils
import com.sw.sma.R
import com.sw.sma.Utils.DataCleanManager
import com.sw.sma.Utils.DialogUtils

class CurrencySettingActivity : BaseActivity<BaseViewModel>() {
    override fun initLayout(): Int? {
        return R.layout.activity_currency_setting
    }

    override fun initViewModel(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initLiveData() {
        LiveEventBus.get("changeTextSize",String::class.java).observe(this,object :
            Observer<String?> {
            // Any posted value triggers a full recreate; the posted string itself is never read.
            override fun onChanged(t: String?) {
                resources
                recreate()
            }
        })

        val cacheSize: TextView = findViewById(R.id.cacheSize)
        // The size is computed once here; after clearing, the label is set to a fixed text instead
        // of being recomputed.
        cacheSize.text =DataCleanManager.getTotalCacheSize(this)
    }

    override fun initView() {
        findViewById<LinearLayout>(R.id.mLayoutFontSize).setOnClickListener {  startActivity(FontSizeActivity::class.java) }
        findViewById<LinearLayout>(R.id.mLayoutCleanCache).setOnClickListener {
            // The first listener only closes the dialog; the confirm listener clears all cache,
            // sets the label to "0.0B" and shows a toast before closing.
            DialogUtils.createCancelableMsgDialog(
                this,
                "确定要清除缓存吗？",
                { dialog, which ->
                    dialog.cancel()
                }
            ) { dialog, which ->
                DataCleanManager.clearAllCache(this)
                val cacheSize: TextView = findViewById(R.id.cacheSize)
                cacheSize.text = "0.0B"
                ToastUtils.showShort("清除缓存成功")
                dialog.cancel() }.show()
        }
    }

}
