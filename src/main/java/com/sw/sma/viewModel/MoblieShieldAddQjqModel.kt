/*
 * Forwards biometric and gesture enable, disable and query requests to BiometricVerifyAddQjqUtil
 * inside viewModelScope. It passes the caller's success and needLogin callbacks straight through.
 * The three Boolean LiveData fields start with no value at all, not false.
 */
package com.sw.sma.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.welbera.base.viewModel.BaseViewModel
import com.sw.sma.Utils.BiometricVerifyAddQjqUtil

import kotlinx.coroutines.launch

class MoblieShieldAddQjqModel : BaseViewModel() {


    val openFace: MutableLiveData<Boolean> = MutableLiveData()

    val openFingerPrint: MutableLiveData<Boolean> = MutableLiveData()

    val openGesture: MutableLiveData<Boolean> = MutableLiveData()


    fun queryBioOpen(onQueryBioInterface: BiometricVerifyAddQjqUtil.OnQueryBioInterface){
        viewModelScope.launch {
            BiometricVerifyAddQjqUtil.queryBio(onQueryBioInterface)
        }
    }
    fun openBio(success:()->Unit,needLogin:()->Unit,result:String?,inputType:String){
        viewModelScope.launch {
            // Unlike openBioGesture, no old verification value is passed here. The caller's result
            // goes in the new-value slot, and the chosen inputType picks the biometric kind.
            BiometricVerifyAddQjqUtil.openBio(inputType,result,null,success,needLogin)
        }
    }



    fun openBioGesture(newVerifyInfo: String,oldVerifyInfo: String?,success:()->Unit,needLogin:()->Unit){
        viewModelScope.launch {
            // The type is fixed to gesture. Both the new and the previous gesture value are
            // passed, so the util can check or replace an existing one.
            BiometricVerifyAddQjqUtil.openBio(BiometricVerifyAddQjqUtil.BIOMETRIC_TYPE_GESTURE,newVerifyInfo,oldVerifyInfo,success,needLogin)
        }
    }

    fun closeBio(inputType:String,success:()->Unit,needLogin:()->Unit) {
        viewModelScope.launch {
            BiometricVerifyAddQjqUtil.closeBio(inputType,success,needLogin)
        }
    }

}
