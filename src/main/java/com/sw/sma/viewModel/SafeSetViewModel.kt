/*
 * Turns biometric settings on and off for three types (face, fingerprint and gesture) and queries
 * their current state. Each method starts a coroutine in viewModelScope and passes a type constant
 * to BiometricVerifyUtil. Results come back only through the callbacks the caller supplies.
 * Because the work runs in viewModelScope, it is cancelled once the ViewModel is cleared, so a
 * pending callback may then never fire.
 */
package com.sw.sma.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.BiometricVerifyUtil
import kotlinx.coroutines.launch

class SafeSetViewModel : BaseViewModel() {
    /**
     * Observable Boolean state for the face, fingerprint and gesture settings, which observers can
     * watch; the methods below never set these values.
     */
    val openFace = MutableLiveData<Boolean>()
    val openFingerPrint = MutableLiveData<Boolean>()
    val openGesture = MutableLiveData<Boolean>()

    /**
     * The query result goes to onQueryBioInterface and is not copied into the LiveData fields
     * above.
     */
    fun queryBioOpen(onQueryBioInterface: BiometricVerifyUtil.OnQueryBioInterface) {
        viewModelScope.launch {
            BiometricVerifyUtil.queryBio(onQueryBioInterface)
        }
    }

    /**
     * Face and fingerprint pass null for both verify-info arguments.
     */
    fun openBioFace(
        onSuccess: () -> Unit,
        onFail: () -> Unit,
    ) {
        viewModelScope.launch {
            BiometricVerifyUtil.openBio(
                BiometricVerifyUtil.BIOMETRIC_TYPE_FACE,
                null,
                null,
                onSuccess,
                onFail,
            )
        }
    }

    fun openBioFingerPrint(
        onSuccess: () -> Unit,
        onFail: () -> Unit,
    ) {
        viewModelScope.launch {
            BiometricVerifyUtil.openBio(
                BiometricVerifyUtil.BIOMETRIC_TYPE_FINGERPRINT,
                null,
                null,
                onSuccess,
                onFail,
            )
        }
    }

    /**
     * Only the gesture type sends verify info; newVerifyInfo and the nullable oldVerifyInfo are
     * passed through unchanged and in that order.
     */
    fun openBioGesture(
        newVerifyInfo: String,
        oldVerifyInfo: String?,
        onSuccess: () -> Unit,
        onFail: () -> Unit,
    ) {
        viewModelScope.launch {
            BiometricVerifyUtil.openBio(
                BiometricVerifyUtil.BIOMETRIC_TYPE_GESTURE,
                newVerifyInfo,
                oldVerifyInfo,
                onSuccess,
                onFail,
            )
        }
    }

    /**
     * The close calls take only the type and the two callbacks, with no verify info for any type.
     */
    fun closeBioFace(
        onSuccess: () -> Unit,
        onFail: () -> Unit,
    ) {
        viewModelScope.launch {
            BiometricVerifyUtil.closeBio(
                BiometricVerifyUtil.BIOMETRIC_TYPE_FACE,
                onSuccess,
                onFail,
            )
        }
    }

    fun closeBioFingerPrint(
        onSuccess: () -> Unit,
        onFail: () -> Unit,
    ) {
        viewModelScope.launch {
            BiometricVerifyUtil.closeBio(
                BiometricVerifyUtil.BIOMETRIC_TYPE_FINGERPRINT,
                onSuccess,
                onFail,
            )
        }
    }

    fun closeBioGesture(
        onSuccess: () -> Unit,
        onFail: () -> Unit,
    ) {
        viewModelScope.launch {
            BiometricVerifyUtil.closeBio(
                BiometricVerifyUtil.BIOMETRIC_TYPE_GESTURE,
                onSuccess,
                onFail,
            )
        }
    }
}
