/*
 * Offers two download buttons for external apps. The first tries an app-store details page on
 * phones whose manufacturer name contains one particular vendor string, and only when a handler
 * for the market scheme exists. Every other case opens a direct APK link with ACTION_VIEW. The
 * second button always opens a different direct APK link.
 */
package com.sw.sma.view

import android.content.Intent
import android.net.Uri
import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.R
import kotlinx.android.synthetic.main.activity_recommend_app.*

class RecommendAppActivity : BaseActivity<BaseViewModel>() {

    override fun initViewModel(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initLayout(): Int? {
        return R.layout.activity_recommend_app
    }

    override fun initView() {
        mBtnDownLoadHaiGuanApk.setOnClickListener {
            val mobel = android.os.Build.MANUFACTURER  //获取手机厂商
            // A null or empty manufacturer skips the store check and goes straight to the direct
            // link.
            if (mobel != null && mobel.length > 0) {
                // Lowercasing makes the vendor match case-insensitive; it uses the default locale.
                val icm = mobel.toLowerCase()
                if (icm.indexOf("huawei") > -1)
                {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse("market://details?id=cn.gov.customs.zshg")
                    // resolveActivity returns null when no installed app handles the market: URI.
                    // Falling back to the web link then avoids an ActivityNotFoundException.
                    if (intent.resolveActivity(packageManager) != null) {
                        startActivity(intent)
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://zshgdownload.chinaport.gov.cn/downloads/hghand.apk")
                            )
                        )
                    }
                } else {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://zshgdownload.chinaport.gov.cn/downloads/hghand.apk")
                        )
                    )
                }
            } else {

                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://zshgdownload.chinaport.gov.cn/downloads/hghand.apk")
                    )
                )
            }
        }
        mBtnDownLoadShouJiDunApk.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://download.chinaport.gov.cn/pub/Local/Msapp.apk")
                )
            )
        }
    }

    // This screen observes no live data.
    override fun initLiveData() {

    }
}
