/*
 * Collects a name, an 18-character ID number and the ID's start and end dates, then hands
 * validation and submission to IdCardClickListener. The ID field is prefilled from CASInfoUtil,
 * and both date rows open one shared picker dialog that writes formatted text back into begin_time
 * and end_time. Those TextViews are the only store of the chosen dates: check() and the click
 * listener reparse the same yyyy年MM月dd日 text, so its format must stay the same in all three
 * places.
 */
package com.sw.sma.view

import android.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.StringUtils
import com.welbera.base.base.BaseActivity
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.Utils.DialogUtils

class IdCardActivity : BaseActivity<BaseViewModel>() {
    override fun initLayout(): Int {
        return R.layout.activity_idcard
    }

    override fun initViewModel(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    override fun initView() {
        findViewById<EditText>(R.id.idcard).setText(CASInfoUtil.instance.getiddoc_no())
        findViewById<RelativeLayout>(R.id.begin_time_re).setOnClickListener{
            showDate(0)
        }
        findViewById<RelativeLayout>(R.id.end_time_re).setOnClickListener{
            showDate(1)
        }
        findViewById<TextView>(R.id.commit).setOnClickListener(IdCardClickListener(this))
    }

    override fun initLiveData() {
    }

    /**
     * Returns true when the form may be submitted; otherwise it shows one dialog and returns
     * false. The checks run in sequence and each later failure overwrites str, so the name message
     * beats the ID message, which beats any date message; e.g. an empty name plus a 17-character
     * ID shows only the name prompt.
     */
    fun check():Boolean{
        var str = ""
        if(findViewById<TextView>(R.id.begin_time).text.isEmpty()){
            str = "请选择身份证起始日期"
        }else if(findViewById<TextView>(R.id.end_time).text.isEmpty()) {
            str = "请选择身份证结束日期"
        }else if("长期有效" != findViewById<TextView>(R.id.end_time).text){
            val begin = findViewById<TextView>(R.id.begin_time).text.toString().replace("年","").replace("月","").replace("日","").toInt()
            val end = findViewById<TextView>(R.id.end_time).text.toString().replace("年","").replace("月","").replace("日","").toInt()
            if(end <= begin){
                str = "结束日期应大于起始日期"
            }
        }
        if(findViewById<EditText>(R.id.idcard).text.isEmpty()){
            str = "请输入身份证号码"
        }else if(findViewById<EditText>(R.id.idcard).text.length != 18){
            str = "请输入正确的身份证号码"
        }
        if(findViewById<EditText>(R.id.name).text.isEmpty()){
            str = "请输入姓名"
        }
        if(str.isNotEmpty()){
            DialogUtils.createSingleButtonDialog(this,str,null).show()
            return false
        }else {
            return true
        }
    }

    /**
     * pos 0 edits the start date and pos 1 edits the end date; only the end-date dialog shows the
     * long-term checkbox.
     */
    private fun showDate(pos:Int) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val layout = layoutInflater.inflate(R.layout.dialog_idcard_date, null) as RelativeLayout
        val datePicker = layout.findViewById<DatePicker>(R.id.date_picker)
        val forever = layout.findViewById<CheckBox>(R.id.forever)
        datePicker.setCalendarViewShown(false)
        builder.setView(layout)
        val today = if(pos == 0){
            builder.setTitle("请选择身份证开始日期")
            forever.visibility = View.INVISIBLE
            findViewById<TextView>(R.id.begin_time).text.toString()
        }else{
            builder.setTitle("请选择身份证结束日期")
            forever.visibility = View.VISIBLE
            findViewById<TextView>(R.id.end_time).text.toString()
        }
        // Preloads the picker from the row's current text. For the long-term value only the
        // checkbox is set, and the picker keeps its default date. DatePicker months are
        // zero-based, hence the -1.
        if(!StringUtils.isEmpty(today)){
            if("长期有效" == today){
                forever.isChecked = true
            }else{
                // Text has the form yyyy年MM月dd日
                datePicker.init(today.substring(0,4).toInt(), today.substring(5,7).toInt()-1, today.substring(8,10).toInt(),null)
            }
        }
        builder.setPositiveButton("确  定") { di, which ->
            var year = datePicker.year
            var month = (datePicker.month + 1).toString()
            var day = datePicker.dayOfMonth.toString()
            // Zero-pads month and day, e.g. March 5 becomes 03 and 05, so that the fixed substring
            // positions used above and the integer comparison in check() still hold.
            if (month.length == 1) {
                month = "0" + month
            }
            if (day.length == 1) {
                day = "0" + day
            }
            if (pos == 0) {
                findViewById<TextView>(R.id.begin_time).text = year.toString() + "年" + month + "月" + day + "日"
            } else {
                if(forever.isChecked){
                    findViewById<TextView>(R.id.end_time).text = "长期有效"
                }else{
                    findViewById<TextView>(R.id.end_time).text = year.toString() + "年" + month + "月" + day + "日"
                }
            }
            di.cancel()
        }
        builder.setNegativeButton("取  消", IdCardCancelListener)
        builder.create().show()
    }
}
