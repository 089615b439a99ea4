/*
 * Lets the user choose one of three font scales, each with a live preview. initView reads the
 * stored scale and base title size and selects the matching slider position. Each slider change
 * saves the new scale at once, resizes the title and shows the matching preview layout. The commit
 * button posts changeTextSize only if the final position differs from the starting one, then
 * closes the screen.
 */
package com.sw.sma.view

import android.view.View
import com.jeremyliao.liveeventbus.LiveEventBus
import com.welbera.base.base.BaseActivity
import com.welbera.base.util.SpUtils
import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.R
import com.sw.sma.Utils.DensityUtils
import kotlinx.android.synthetic.main.activity_font_size.*

class FontSizeActivity : BaseActivity<BaseViewModel>() {
    // Starting slider position; it stays 1 when the stored scale matches none of the three values.
    private var selectPosition = 1
    // Base title size in pixels; it defaults to 16sp converted with sp2px.
    private var indexDensity = 1
    private var isChange = false

    override fun initLayout(): Int? {
        return R.layout.activity_font_size
    }

    override fun initViewModel(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initLiveData() {

    }

    override fun initView() {
        val fontScale = SpUtils.getParam(this, "fontScale", 1.0f) as Float
        indexDensity = SpUtils.getParam(this, "indexDensity",
            DensityUtils.sp2px(this, 16f)) as Int

        // Exact float equality works for the literals this screen saves; any other stored scale
        // keeps position 1.
        if(0.9f == fontScale)
        {
            selectPosition = 0
        }
        else if(1f == fontScale)
        {
            selectPosition = 1
        }
        else if(1.5f == fontScale)
        {
            selectPosition = 2
        }

        fsv_font_size.setChangeCallbackListener(
            object: FontSizeView.OnChangeCallbackListener{
                override fun onChangeListener(position: Int) {
                    // Positions 0, 1 and 2 map to 0.9, 1 and 1.5; any other position falls back to
                    // 1.0.
                    val curFontScale = when (position) {
                        0->0.9f
                        1->1f
                        2->1.5f
                        else -> {1.0f}
                    }
                    // The scale is saved on every slider change, before the commit button is
                    // pressed.
                    SpUtils.setParam(this@FontSizeActivity, "fontScale", curFontScale)
                    // The title size is indexDensity times the scale; for example 48 × 1.5 = 72
                    // for position 2.
                    myTitle.setTitleSize(0, indexDensity * curFontScale)
                    change(position)

                    // The comparison is with the starting position, so moving away and back again
                    // leaves isChange false.
                    isChange = position != selectPosition
                }
            })
        fsv_font_size.setDefaultPosition(selectPosition)
        change(selectPosition)

        btn_commit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if(isChange){
                    // The payload is empty; observers act on the event name alone.
                    LiveEventBus.get("changeTextSize", String::class.java).post("")
                }
                finish()
            }
        })
    }

    // Shows exactly one preview layout for positions 0 to 2; any other position leaves the
    // visibilities unchanged.
    fun change(position: Int){
        if(position == 0){
            layout_small.visibility = View.VISIBLE
            layout_nomal.visibility = View.GONE
            layout_big.visibility = View.GONE
        }else if(position == 1){
            layout_small.visibility = View.GONE
            layout_nomal.visibility = View.VISIBLE
            layout_big.visibility = View.GONE
        }else if(position == 2){
            layout_small.visibility = View.GONE
            layout_nomal.visibility = View.GONE
            layout_big.visibility = View.VISIBLE
        }
    }
}
