/*
 * Exposes LiveData for messages and error codes. showErrorView stores a code and then passes its
 * text to showMsg, which puts in a fixed fallback text when the text is null.
 */
package com.welbera.base.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

open class BaseViewModel : ViewModel() {
    val msg = MutableLiveData<String>()
    val showMsgOK = MutableLiveData(false)
    val code = MutableLiveData<Int>()
    val showCodeOK = MutableLiveData(false)
     fun showMsg(msg:String?){
        showMsgOK.value = false
        if (msg != null){
            this.msg.value =msg

        }else this.msg.value = "请求异常"
    }
     fun showErrorView(code:Int,errMsg:String?){
        showCodeOK.value = false
        this.code.value = code
        showMsg(errMsg)
    }
}
