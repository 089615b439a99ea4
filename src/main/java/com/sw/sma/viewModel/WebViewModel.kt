/*
 * Holds a title and a status bar colour string as observable LiveData, with no logic.
 */
package com.sw.sma.viewModel

import androidx.lifecycle.MutableLiveData
import com.welbera.base.viewModel.BaseViewModel

class WebViewModel : BaseViewModel() {
    val title = MutableLiveData<String>()
    val statusBarColor = MutableLiveData<String>()
}
