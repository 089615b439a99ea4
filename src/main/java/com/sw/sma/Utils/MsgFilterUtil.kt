/*
 * Builds and drives a bottom popup that filters a message list by date range, message type and
 * read state, then hands the chosen filter to a callback and saves it for the logged-in user.
 * showFilterView inflates the popup, puts its widgets into this object's mutable fields and wires
 * their click and touch handlers. It then calls initFilter, which restores the last saved choices
 * or falls back to the onResetFilter defaults. The reset, restore, save and submit methods all
 * work on those shared fields, so they only make sense while the popup's views are bound; a detach
 * listener nulls the fields through clearViews. On submit, onSubmitFilter turns the widget states
 * into start and end Calendars, a type string and a nullable read flag, saves them with
 * saveFilter, calls OnFilterViewClickListener.onSubmit and dismisses the popup.
 */
package com.sw.sma.Utils

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.sw.cas.CASInfoUtil
import com.sw.sma.R
import com.sw.sma.view.CommonPopWindow

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

object MsgFilterUtil {

    /**
     * Message-type choices, saved as index 0..3 in SaveFilterData.typeItem. saveFilter stores the
     * first checked one, while onSubmitFilter lets the last checked one win.
     */
    var mRadioBtnType1: RadioButton? = null//类型 全部消息
    var mRadioBtnType2: RadioButton? = null//类型 应用消息
    var mRadioBtnType3: RadioButton? = null//类型 系统消息
    var mRadioBtnType4: RadioButton? = null//类型 订阅消息

    /**
     * 已读 & 未读 筛选
     */
    var isReadBtn: CheckBox? = null

    /**
     * The read and unread boxes are not exclusive. Both checked means no read filter (isRead
     * null), and the touch handlers in showFilterView keep the user from clearing the last checked
     * one.
     */
    var noReadBtn: CheckBox? = null

    /**
     * 时间点选择
     */
    var checkDate: CheckBox? = null//日期
    /**
     * checkDate and checkTimePick act as a two-way switch: the click handlers check one and clear
     * the other. This chooses between the preset ranges (radio1..radio6) and the explicit start
     * and end dates.
     */
    var checkTimePick: CheckBox? = null//时间点选择

    /**
     * Holds the explicit dates as yyyy-MM-dd text. openTimePicker seeds from this text and writes
     * back into it, and onSubmitFilter parses it with formatCalendar.
     */
    var mTvStartTime: TextView? = null
    var mTvEndTime: TextView? = null

    /**
     * Preset date ranges, saved as index 0..5 in checkTimeItem. Their container is cast to a
     * LinearLayout, so the shared onClick in showFilterView keeps them exclusive by hand.
     */
    var radio1: RadioButton? = null
    var radio2: RadioButton? = null
    var radio3: RadioButton? = null
    var radio4: RadioButton? = null
    var radio5: RadioButton? = null
    var radio6: RadioButton? = null

    /**
     * Drops every widget reference so this object keeps no views once the popup is gone. After
     * this, the ?. calls elsewhere do nothing, and saveFilter and onSubmitFilter are not meant to
     * run.
     */
    private fun clearViews() {
        mRadioBtnType1 = null
        mRadioBtnType2 = null
        mRadioBtnType3 = null
        mRadioBtnType4 = null
        isReadBtn = null
        noReadBtn = null
        checkDate = null
        checkTimePick = null
        mTvStartTime = null
        mTvEndTime = null
        radio1 = null
        radio2 = null
        radio3 = null
        radio4 = null
        radio5 = null
        radio6 = null
    }

    /**
     * Shows a date picker over the root view of tv, starting from the date already shown in tv
     * (today if it does not parse). On selection it writes the date back as yyyy-MM-dd in black
     * text.
     */
    fun openTimePicker(context: Context, tv: TextView?) {

        val pvTime = TimePickerBuilder(context, object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {//选中事件回调
                tv?.setTextColor(context.resources.getColor(R.color.black))
                tv?.text = getTime(date!!)
            }
        })
                .setDate(getCalendar(tv?.text.toString()))
                .setDecorView(tv?.rootView as ViewGroup)
                .build()

        pvTime.show() //弹出选择器
    }


    /**
     * Formats in the default locale and time zone; for example, month 3 and day 5 give ...-03-05.
     */
    fun getTime(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * Returns the current time when dateStr is null, empty or the literal "null", which is what
     * openTimePicker passes for a null text because it calls tv?.text.toString(). A parse failure
     * is printed and also leaves the current time, while a parsed string gives midnight of that
     * day.
     */
    fun getCalendar(dateStr: String?): Calendar {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val calendar = Calendar.getInstance()
        if (dateStr != null && dateStr != "" && dateStr != "null") {
            try {
                val date = format.parse(dateStr)
                calendar.timeInMillis = date.time
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return calendar
    }

    /**
     * Shows the popup at the bottom of rootView. The ViewClickListener binds most views and
     * listeners. The date-range radios and the read/unread touch handlers are bound afterwards
     * from CommonPopWindow.getContentView(). initFilter runs last, so the restored state is
     * applied once all handlers are set.
     */
    fun showFilterView(context: Context, rootView: View, onFilterViewClickListener: OnFilterViewClickListener) {
        CommonPopWindow.newBuilder()
                .setView(R.layout.widget_my_msg_filter_popup_window)
                .setBackgroundDarkEnable(true)
                .setBackgroundAlpha(0.7f)
                .setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewOnClickListener(object : CommonPopWindow.ViewClickListener {
                    override fun getChildView(mPopupWindow: PopupWindow?, view: View?, mLayoutResId: Int) {

                        //初始化
                        var mTvReset: TextView? = null//筛选View 重置
                        var mTvSubmit: TextView? = null

                        var mRadioBtnSelect1 = view?.findViewById(R.id.mRadioBtnSelect1) as RadioButton?

                        isReadBtn = view?.findViewById(R.id.mRadioBtnRead) as CheckBox?

                        noReadBtn = view?.findViewById(R.id.mRadioBtnUnRead) as CheckBox?

                        var mIvClose: ImageView? = view?.findViewById(R.id.mIvClose) as ImageView?

                        var mLayoutStartTime: LinearLayout? = view?.findViewById(R.id.mLayoutStartTime) as LinearLayout?

                        var mLayoutEndTime: LinearLayout? = view?.findViewById(R.id.mLayoutEndTime) as LinearLayout?

                        mTvStartTime = view?.findViewById(R.id.mTvStartTime) as TextView?

                        mTvEndTime = view?.findViewById(R.id.mTvEndTime) as TextView?

                        checkDate = view?.findViewById(R.id.mCheckDate) as CheckBox?//日期
                        checkTimePick = view?.findViewById(R.id.mCheckTimePick) as CheckBox?//时间点选择

                        mRadioBtnType1 = view?.findViewById(R.id.mRadioBtnType1) as RadioButton?//类型 全部消息
                        mRadioBtnType2 = view?.findViewById(R.id.mRadioBtnType2) as RadioButton?//类型 应用消息
                        mRadioBtnType3 = view?.findViewById(R.id.mRadioBtnType3) as RadioButton?//类型 系统消息
                        mRadioBtnType4 = view?.findViewById(R.id.mRadioBtnType4) as RadioButton?//类型 订阅消息

                        view?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                            override fun onViewAttachedToWindow(v: View) {}
                            // Clears the shared fields only if mTvStartTime still belongs to the
                            // view being detached. This way, a newer popup that has already
                            // replaced the fields is not wiped by an older one leaving the window.
                            override fun onViewDetachedFromWindow(v: View) {
                                if (mTvStartTime === v.findViewById<View>(R.id.mTvStartTime)) {
                                    clearViews()
                                }
                            }
                        })

                        // Clicking a mode box forces it on and the other off, so tapping the
                        // checked box again cannot uncheck it.
                        checkDate?.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {

                                checkDate?.isChecked = true

                                checkTimePick?.isChecked = false


                            }

                        })
                        checkTimePick?.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {

                                checkDate?.isChecked = false

                                checkTimePick?.isChecked = true


                            }

                        })
                        // Closing dismisses without saving and without calling onSubmit, so
                        // changed widgets are lost.
                        mIvClose?.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                mPopupWindow?.dismiss()
                            }

                        })

                        mTvReset = view?.findViewById(R.id.mTvReset) as TextView?

                        mTvReset?.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                // Reset only changes the widgets; nothing is saved or sent until
                                // submit is pressed.
                                onResetFilter()

                            }

                        })

                        mTvSubmit = view?.findViewById(R.id.mTvSubmit) as TextView?

                        mTvSubmit?.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                // Passes the popup along so onSubmitFilter can dismiss it after
                                // notifying the listener.
                                onSubmitFilter(context, mPopupWindow, onFilterViewClickListener)
                            }

                        })

                        // Tapping the start row opens the picker and switches to explicit-date
                        // mode right away, even if the picker is then closed without choosing.
                        mLayoutStartTime?.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {

                                if (mTvStartTime == null){
                                    return
                                }
                                openTimePicker(context, mTvStartTime)

                                checkDate?.isChecked = false

                                checkTimePick?.isChecked = true



                            }

                        })
                        mLayoutEndTime?.setOnClickListener(object : View.OnClickListener{
                            override fun onClick(v: View?) {
                                if (mTvEndTime == null){
                                    return
                                }
                                openTimePicker(context, mTvEndTime)

                                checkDate?.isChecked = false

                                checkTimePick?.isChecked = true


                            }

                        })


                    }

                })
                .setAnimationStyle(R.style.BottomAnimStyle).build(context)
                .showAsBottom(rootView)
        
        //选择日期
        val contentView = CommonPopWindow.getContentView()

        // Looked up from the popup's content view rather than inside getChildView. If the group is
        // not found, all six radios stay null and their listeners are never set.
        val mLayoutRadioGroup = contentView?.findViewById(R.id.radioGroup) as LinearLayout?

        radio1 = mLayoutRadioGroup?.findViewById(R.id.mRadioBtnSelect1) as RadioButton?
        radio2 = mLayoutRadioGroup?.findViewById(R.id.mRadioBtnSelect2) as RadioButton?
        radio3 = mLayoutRadioGroup?.findViewById(R.id.mRadioBtnSelect3) as RadioButton?
        radio4 = mLayoutRadioGroup?.findViewById(R.id.mRadioBtnSelect4) as RadioButton?
        radio5 = mLayoutRadioGroup?.findViewById(R.id.mRadioBtnSelect5) as RadioButton?
        radio6 = mLayoutRadioGroup?.findViewById(R.id.mRadioBtnSelect6) as RadioButton?

        var onClick = View.OnClickListener {

            // Any preset click switches to preset mode and checks only the clicked radio, matching
            // on view id. For example, tapping radio4 leaves radio4 checked and radio1..3, 5 and 6
            // cleared.
            checkDate?.isChecked = true

            checkTimePick?.isChecked = false

            radio1?.isChecked = radio1?.id == it.id
            radio2?.isChecked = radio2?.id == it.id
            radio3?.isChecked = radio3?.id == it.id
            radio4?.isChecked = radio4?.id == it.id
            radio5?.isChecked = radio5?.id == it.id
            radio6?.isChecked = radio6?.id == it.id
        }

        radio1?.setOnClickListener(onClick)
        radio2?.setOnClickListener(onClick)
        radio3?.setOnClickListener(onClick)
        radio4?.setOnClickListener(onClick)
        radio5?.setOnClickListener(onClick)
        radio6?.setOnClickListener(onClick)

        // Returning true consumes every touch, so the CheckBox never toggles itself. On finger-up
        // the box flips only when the other box is checked; otherwise it stays checked. Example:
        // with read on and unread off, tapping read keeps read on.
        isReadBtn?.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_UP){
                    if (noReadBtn?.isChecked!!){
                        isReadBtn?.isChecked = isReadBtn?.isChecked != true
                    }else{
                        isReadBtn?.isChecked = true
                    }
                }
                return true
            }
        })

        // Mirror of the read handler with the roles swapped.
        noReadBtn?.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_UP){
                    if (isReadBtn?.isChecked!!){
                        noReadBtn?.isChecked = noReadBtn?.isChecked != true
                    }else{
                        noReadBtn?.isChecked = true
                    }
                }
                return true
            }
        })

        // Applied after all listeners are bound, so restoring only sets checked states and text.
        initFilter(context)
    }


    /**
     * Restores the filter saved by saveFilter for the current login user under key "filter". A
     * missing value, or any exception while parsing or applying it, falls back to onResetFilter.
     */
    fun initFilter(context: Context){
        val data = ObjectSaveToSP.getObjectFromShare(context, CASInfoUtil.getInstance().getLoginUserName(), "filter")
        LogUtils.d("initFilter data == null ?"+(data == null))
        if (data != null){
            try {
                val filterData = GsonUtils.fromJson<SaveFilterData>(data as String, SaveFilterData::class.java)
                // When both mode flags are present they are restored together; if only one is
                // present, only that box changes. If both are null, the !! on checkDate throws and
                // the catch block resets all widgets.
                if (filterData.checkDate != null && filterData.checkTimePick != null){
                    checkDate?.isChecked = filterData.checkDate!!
                    checkTimePick?.isChecked = filterData.checkTimePick!!
                }else if (filterData.checkTimePick != null){
                    checkTimePick?.isChecked = filterData.checkTimePick!!
                }else{
                    checkDate?.isChecked = filterData.checkDate!!
                }

                // A saved index outside 0..5 selects radio1; a null checkTimeItem leaves the
                // preset radios as they are.
                if (filterData.checkTimeItem != null){
                    radio1?.isChecked = false
                    radio2?.isChecked = false
                    radio3?.isChecked = false
                    radio4?.isChecked = false
                    radio5?.isChecked = false
                    radio6?.isChecked = false
                    when (filterData.checkTimeItem) {
                        0 -> radio1?.isChecked = true
                        1 -> radio2?.isChecked = true
                        2 -> radio3?.isChecked = true
                        3 -> radio4?.isChecked = true
                        4 -> radio5?.isChecked = true
                        5 -> radio6?.isChecked = true
                        else -> radio1?.isChecked = true
                    }
                }

                // A missing date defaults to today's text from getCurrentDay.
                if (filterData.startTimePick != null){
                    mTvStartTime?.text = filterData.startTimePick
                }else{
                    mTvStartTime?.text = getCurrentDay()
                }

                if (filterData.endTimePick != null){
                    mTvEndTime?.text = filterData.endTimePick
                }else{
                    mTvEndTime?.text = getCurrentDay()
                }

                // Same pattern as the presets, but a null typeItem falls back to the first type
                // instead of leaving the radios untouched.
                if (filterData.typeItem != null){
                    mRadioBtnType1?.isChecked = false
                    mRadioBtnType2?.isChecked = false
                    mRadioBtnType3?.isChecked = false
                    mRadioBtnType4?.isChecked = false
                    when (filterData.typeItem) {
                        0 -> mRadioBtnType1?.isChecked = true
                        1 -> mRadioBtnType2?.isChecked = true
                        2 -> mRadioBtnType3?.isChecked = true
                        3 -> mRadioBtnType4?.isChecked = true
                        else -> mRadioBtnType1?.isChecked = true
                    }
                }else{
                    mRadioBtnType1?.isChecked = true
                }

                // isRead null restores both boxes checked. true checks only read, and false checks
                // only unread.
                if (filterData.isRead != null){
                    isReadBtn?.isChecked = filterData.isRead!!
                    noReadBtn?.isChecked = !filterData.isRead!!
                }else{
                    isReadBtn?.isChecked = true
                    noReadBtn?.isChecked = true
                }
            }catch (e:Exception){
                e.printStackTrace()
                onResetFilter()
            }
        }else{
            onResetFilter()
        }

    }

    /**
     * Defaults are preset mode with radio1 (no date bounds), both dates set to today, the first
     * message type and both read states.
     */
    fun onResetFilter(){

        checkDate?.isChecked = true

        checkTimePick?.isChecked = false

        radio1?.isChecked = true
        radio2?.isChecked = false
        radio3?.isChecked = false
        radio4?.isChecked = false
        radio5?.isChecked = false
        radio6?.isChecked = false

        mTvStartTime?.text = getCurrentDay()

        mTvEndTime?.text = getCurrentDay()

        mRadioBtnType1?.isChecked = true
        mRadioBtnType2?.isChecked = false
        mRadioBtnType3?.isChecked = false
        mRadioBtnType4?.isChecked = false

        isReadBtn?.isChecked = true
        noReadBtn?.isChecked = true

    }

    /**
     * Serializes the current widget state to JSON for this login user. Each when keeps the first
     * checked radio; if none is checked, the field keeps its SaveFilterData default of 0.
     */
    fun saveFilter(context: Context){
        var data = SaveFilterData()
        data.checkDate = checkDate?.isChecked
        when{
            radio1?.isChecked!! -> data.checkTimeItem = 0
            radio2?.isChecked!! -> data.checkTimeItem = 1
            radio3?.isChecked!! -> data.checkTimeItem = 2
            radio4?.isChecked!! -> data.checkTimeItem = 3
            radio5?.isChecked!! -> data.checkTimeItem = 4
            radio6?.isChecked!! -> data.checkTimeItem = 5
        }
        data.checkTimePick = checkTimePick?.isChecked
        data.startTimePick = mTvStartTime?.text?.toString()
        data.endTimePick = mTvEndTime?.text?.toString()
        when{
            mRadioBtnType1?.isChecked!! -> data.typeItem = 0
            mRadioBtnType2?.isChecked!! -> data.typeItem = 1
            mRadioBtnType3?.isChecked!! -> data.typeItem = 2
            mRadioBtnType4?.isChecked!! -> data.typeItem = 3
        }
        // Both boxes checked saves null; otherwise the read box's state is saved. So read-only
        // saves true and unread-only saves false.
        if (isReadBtn?.isChecked!! && noReadBtn?.isChecked!!){
            data.isRead = null
        }else{
            data.isRead = isReadBtn?.isChecked!!
        }
        ObjectSaveToSP.setObjectToShare(context, CASInfoUtil.getInstance().getLoginUserName(), "filter", GsonUtils.toJson(data))
    }

    /**
     * Turns widget state into the listener's arguments. In preset mode only the start changes and
     * the end stays the current time. For example, radio3 gives start = DateUtil.getDayBefore(3)
     * and end = now.
     */
    fun onSubmitFilter(context: Context, mPopupWindow: PopupWindow?, onFilterViewClickListener: OnFilterViewClickListener){
        var startDateTime: Calendar? = null
        var endDateTime: Calendar? = Calendar.getInstance()
        var type: String? = null
        var isRead: Boolean? = null

        if (checkDate?.isChecked!!){
            // endDateTime takes the still-null start, so the listener gets null for both bounds.
            if (radio1?.isChecked!!) {
                //起止时间都为空
                endDateTime = startDateTime
            }
            if (radio2?.isChecked!!) {
                //获取当天
                startDateTime = DateUtil.getToday()
            }
            if (radio3?.isChecked!!) {
                //获取前三天
                startDateTime = DateUtil.getDayBefore(3)
            }
            if (radio4?.isChecked!!) {
                //获取当前周
                startDateTime = DateUtil.getTheWeekFirstDay()
            }
            if (radio5?.isChecked!!) {
                //获取当前月
                startDateTime = DateUtil.getTheMonthFirstDay()
            }
            if (radio6?.isChecked!!) {
                //获取当前年
                startDateTime = DateUtil.getTheYearFirstDay()
            }
        }
        // Checked after the presets, so if both mode boxes were checked, the explicit dates
        // override the preset. Text that does not parse as yyyy-MM-dd makes formatCalendar throw
        // out of this method before anything is saved or sent.
        if (checkTimePick?.isChecked!!){
            startDateTime = formatCalendar(mTvStartTime?.text?.toString()!!)
            endDateTime = formatCalendar(mTvEndTime?.text?.toString()!!)
        }

        // Later checks overwrite earlier ones, so the last checked type wins. The type strings are
        // passed to onSubmit as they are.
        if (mRadioBtnType1?.isChecked!!) {
            //全部消息，类型为空
        }
        if (mRadioBtnType2?.isChecked!!) {
            type = "应用消息"
        }
        if (mRadioBtnType3?.isChecked!!) {
            type = "系统消息"
        }
        if (mRadioBtnType4?.isChecked!!) {
            type = "订阅消息"
        }

        // With neither box checked, isRead also stays null.
        if (isReadBtn?.isChecked!! && noReadBtn?.isChecked!!){
            //为null ，都查
            isRead = null
        }else if (isReadBtn?.isChecked!!){
            isRead = true
        }else if (noReadBtn?.isChecked!!){
            isRead = false
        }


        // Saved before onSubmit is called, so the next initFilter shows what was just submitted.
        saveFilter(context)
        onFilterViewClickListener.onSubmit(startDateTime, endDateTime, type, isRead)

        if (mPopupWindow != null) {
            mPopupWindow?.dismiss()
        }
    }

    /**
     * Created on first use by formatCalendar and reused after that.
     */
    var sdf: SimpleDateFormat? = null
    /**
     * 日期转换 将String转化为Calendar
     *
     * @param timeString 需要转化的String 格式（yyyy-MM-dd）例如2016-01-01
     * @return 转化后的Calendar类型
     */
    @Throws(Exception::class)
    fun formatCalendar(timeString: String): Calendar {
        // Sets the calendar to midnight of the parsed day in the default time zone. A string that
        // does not match yyyy-MM-dd makes parse throw, as declared.
        val cal = Calendar.getInstance()
        if (sdf == null) {
            sdf = SimpleDateFormat("yyyy-MM-dd")
        }
        cal.time = sdf?.parse(timeString)
        return cal
    }


    /**
     * 获取当前日期的字符串
     */
    fun getCurrentDay(): String {
        var mYear: String
        var mMonth: String
        var mDay: String
        // Builds yyyy-MM-dd by hand. MONTH is 0-based, so 1 is added, and a month or day below 10
        // gets a leading zero; for example, month index 2 and day 7 give ...-03-07. The result
        // matches getTime for the current date.
        val c = GregorianCalendar.getInstance()
        mYear = Integer.toString(c.get(Calendar.YEAR))
        if (c.get(Calendar.DAY_OF_MONTH) < 10) {
            if (c.get(Calendar.MONTH) + 1 < 10) {
                mMonth = "0" + (c.get(Calendar.MONTH) + 1)
                mDay = "0" + c.get(Calendar.DAY_OF_MONTH)
            } else {
                mMonth = (c.get(Calendar.MONTH) + 1).toString()
                mDay = "0" + c.get(Calendar.DAY_OF_MONTH)
            }
        } else {
            if (c.get(Calendar.MONTH) + 1 < 10) {
                mMonth = "0" + (c.get(Calendar.MONTH) + 1)
                mDay = c.get(Calendar.DAY_OF_MONTH).toString()
            } else {
                mMonth = (c.get(Calendar.MONTH) + 1).toString()
                mDay = c.get(Calendar.DAY_OF_MONTH).toString()
            }
        }
        return "$mYear-$mMonth-$mDay"
    }


    /**
     * Receives the submitted filter. Null start and end mean no date bounds, a null type comes
     * from the first type button, and a null isRead means both read states are wanted.
     */
    interface OnFilterViewClickListener{
        fun onSubmit(startTime: Calendar?, endTime: Calendar?, type: String?, isRead: Boolean?)
    }


    /**
     * 保存的筛选条件
     */
    class SaveFilterData{
        /**
         * Persisted shape of the filter, written by saveFilter and read by initFilter as JSON. The
         * indexes refer to radio1..radio6 and mRadioBtnType1..4, dates are yyyy-MM-dd text, and a
         * null isRead stands for both boxes checked.
         */
        var checkDate: Boolean? = null//日期
        var checkTimeItem: Int? = 0//时间轴选择 item position
        var checkTimePick: Boolean? = null//时间点选择
        var startTimePick: String? = null//开始时间
        var endTimePick: String? = null//结束时间
        var typeItem: Int? = 0//消息类型 item position
        var isRead: Boolean? = null//消息 已读or未读
    }
}
