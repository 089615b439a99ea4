/*
 * Share-and-recommend screen with three entries. Share opens the share panel from UmengSharedUtil,
 * anchored to the shareRecommedLi view, while recommend and follow open their own activities. The
 * screen uses the plain BaseViewModel and observes no live data.
 */
package com.sw.sma.view

import android.view.View

import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.R
import com.sw.sma.Utils.UmengSharedUtil

import kotlinx.android.synthetic.main.activity_share_recommed.*

class ShareAndRecommedActivity : BaseActivity<BaseViewModel>() {
    override fun initLayout(): Int {
        return R.layout.activity_share_recommed
    }

    override fun initViewModel(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initView() {
        mLayoutShare.setOnClickListener {
            // The anchor is looked up by id on each click rather than through the synthetic layout
            // properties used for the entries.
            UmengSharedUtil.show(this, findViewById<View>(R.id.shareRecommedLi))
        }
        mLayoutRecommend.setOnClickListener {
            startActivity(RecommendAppActivity::class.java)
        }
        mLayoutFollow.setOnClickListener {
            startActivity(FollowActivity::class.java)
        }
    }

    override fun initLiveData() {
    }
}
