/*
 * Gets BaseViewModel instances scoped to an activity, a fragment or a fragment's host activity.
 * Also sets MutableLiveData values so that observers are notified.
 */
package com.welbera.base.ktExt

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.welbera.base.base.BaseActivity
import com.welbera.base.base.BaseFragment
import com.welbera.base.viewModel.BaseViewModel

fun <T : BaseViewModel> getViewModel(activity: BaseActivity<T>, cls: Class<T>?): T {
    return ViewModelProviders.of(activity).get(cls!!)
}

fun <T : BaseViewModel> getViewModel(fragment: BaseFragment<T>, cls: Class<T>?): T {
    return ViewModelProviders.of(fragment).get(cls!!)
}

/**
 * Scoping to the host activity gives every fragment of that activity one shared instance.
 */
fun <T : BaseViewModel> getViewModelBindActivity(fragment: BaseFragment<T>, cls: Class<T>?): T {
    return ViewModelProviders.of(fragment.activity!!).get(cls!!)
}

/**
 * The lambda changes the current value, which is then reassigned so observers fire on the same
 * object.
 */
inline fun <T> MutableLiveData<T>.setNewParams(data: (obj: T) -> Unit) {
    val ret = this.value
    data.invoke(ret as T)
    this.value = ret
}

inline fun <T> MutableLiveData<T>.setNewData(data: () -> T) {
    this.value = data.invoke()
}
