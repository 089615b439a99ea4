/*
 * Holds login state as observable LiveData strings: the session cookies, lt, execution,
 * swLoginFlag, lpid, a casTicket and the Location of a 302 login response. Each field starts empty
 * and is filled by whichever code drives the login.
 */
package com.sw.sma.viewModel

import androidx.lifecycle.MutableLiveData

import com.welbera.base.viewModel.BaseViewModel

class LoginViewModel : BaseViewModel() {

    private val LT = "lt"
    private val EXECUTION = "execution"
    private val SW_LOGIN_FLAG = "swLoginFlag"
    private val LPID = "lpid"

    val cookies: MutableLiveData<String> = MutableLiveData("")

    val lt: MutableLiveData<String> = MutableLiveData("")

    val execution: MutableLiveData<String> = MutableLiveData("")

    val swLoginFlag: MutableLiveData<String> = MutableLiveData("")

    val lpid: MutableLiveData<String> = MutableLiveData("")

    val casTicket: MutableLiveData<String> = MutableLiveData("")

    //login 302返回的Location
    val location302: MutableLiveData<String> = MutableLiveData("")

}
