/*
 * Turns the validated form into a JSON request and sends it through UserUtil.supplePrsnInfomation,
 * with IdCardFourkeyCallback handling the reply.
 */
package com.sw.sma.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.sw.sma.R
import com.sw.sma.Utils.UserUtil

internal class IdCardClickListener(private val activity: IdCardActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Nothing is sent if check() fails, because check() has already shown its own dialog.
        if(activity.check()){
            val requestBody = JSONObject()
            requestBody.put("userName",activity.findViewById<EditText>(R.id.name).text.toString())
            requestBody.put("opPrsnIddocNo",activity.findViewById<EditText>(R.id.idcard).text.toString())
            requestBody.put("mngIddocTypecd", "01")
            // Dates go out as plain digits, e.g. 2020年01月05日 becomes 20200105. The long-term end
            // date is the only case that is replaced by a fixed value.
            requestBody.put("effDate",activity.findViewById<TextView>(R.id.begin_time).text.toString().replace("年","").replace("月","").replace("日",""))
            if(activity.findViewById<TextView>(R.id.end_time).text.toString() == "长期有效"){
                // Long-term validity is sent as all zeros
                requestBody.put("expDate","00000000")
            }else{
                requestBody.put("expDate",activity.findViewById<TextView>(R.id.end_time).text.toString().replace("年","").replace("月","").replace("日",""))
            }
            UserUtil.supplePrsnInfomation(activity, requestBody, IdCardFourkeyCallback(activity))
        }
    }
}
