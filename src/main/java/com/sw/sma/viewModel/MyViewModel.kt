/*
 * Observable page settings a screen can set: title text, a status bar color as a string, and an
 * Int for the bottom tab.
 */
package com.sw.sma.viewModel

import androidx.lifecycle.MutableLiveData

import com.welbera.base.viewModel.BaseViewModel

class MyViewModel : BaseViewModel() {

    val title:MutableLiveData<String> = MutableLiveData()

    val statusBarColor:MutableLiveData<String> = MutableLiveData()

    val showBottomTab:MutableLiveData<Int> = MutableLiveData()

}
