/*
 * Loads a list of Test items from the demo Retrofit service on the IO dispatcher and publishes it
 * through LiveData. Failures are only printed, so the previous value stays in place.
 */
package com.welbera.base.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.welbera.base.api.DemoApiService
import com.welbera.base.entity.Test
import com.welbera.base.http.DemoRetrofitFactory
import com.welbera.base.ktExt.dataConvert

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BaseDemoViewModel:BaseViewModel() {
     val testModels = MutableLiveData<List<Test>>()

    fun getTestModel(){
        viewModelScope.launch {
            try {
                val testModels = withContext(Dispatchers.IO){
                    dataConvert(DemoRetrofitFactory.getInstance().getService(DemoApiService::class.java).getTestApi())
                }
                // This runs back on the main dispatcher of viewModelScope, so the value can be set
                // directly rather than through postValue.
                this@BaseDemoViewModel.testModels.value = testModels
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }
}
