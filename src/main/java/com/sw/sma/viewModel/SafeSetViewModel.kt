package com.sw.sma.viewModel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.welbera.base.viewModel.BaseViewModel
import com.sw.cas.BiometricVerifyUtil
import kotlinx.coroutines.launch

/**
 * Each call runs in viewModelScope, so it is cancelled when this ViewModel is cleared, and success
 * or needLogin may then never be invoked.
 */
class SafeSetViewModel : BaseViewModel() {
    /**
     * Nothing in this class writes these three flags; observers see only values set by callers.
     */
    val openFace = MutableLiveData<Boolean>()
    val openFingerPrint = MutableLiveData<Boolean>()
    val openGesture = MutableLiveData<Boolean>()

    fun queryBioOpen(onQueryBioInterface: BiometricVerifyUtil.OnQueryBioInterface) {
        viewModelScope.launch {
            BiometricVerifyUtil.queryBio(onQueryBioInterface)
        }
    }

    fun openBioFace(
        success: () -> Unit,
        needLogin: () -> Unit,
    ) {
        viewModelScope.launch {
            // Face and fingerprint pass null for both verify-info arguments; only gesture supplies
            // them.
            BiometricVerifyUtil.openBio(
                BiometricVerifyUtil.BIOMETRIC_TYPE_FACE,
                null,
                null,
                success,
                needLogin,
            )
        }
    }

    fun openBioFingerPrint(
        success: () -> Unit,
        needLogin: () -> Unit,
    ) {
        viewModelScope.launch {
            BiometricVerifyUtil.openBio(
                BiometricVerifyUtil.BIOMETRIC_TYPE_FINGERPRINT,
                null,
                null,
                success,
                needLogin,
            )
        }
    }

    fun openBioGesture(
        newVerifyInfo: String,
        oldVerifyInfo: String?,
        success: () -> Unit,
        needLogin: () -> Unit,
    ) {
        viewModelScope.launch {
            // newVerifyInfo and the nullable oldVerifyInfo are passed through unchanged, in that
            // order.
            BiometricVerifyUtil.openBio(
                BiometricVerifyUtil.BIOMETRIC_TYPE_GESTURE,
                newVerifyInfo,
                oldVerifyInfo,
                success,
                needLogin,
            )
        }
    }

    fun closeBioFace(
        success: () -> Unit,
        needLogin: () -> Unit,
    ) {
        viewModelScope.launch {
            // Closing takes only the type and callbacks, so no verify info is passed for any type.
            BiometricVerifyUtil.closeBio(
                BiometricVerifyUtil.BIOMETRIC_TYPE_FACE,
                success,
                needLogin,
            )
        }
    }

    fun closeBioFingerPrint(
        success: () -> Unit,
        needLogin: () -> Unit,
    ) {
        viewModelScope.launch {
            BiometricVerifyUtil.closeBio(
                BiometricVerifyUtil.BIOMETRIC_TYPE_FINGERPRINT,
                success,
                needLogin,
            )
        }
    }

    fun closeBioGesture(
        success: () -> Unit,
        needLogin: () -> Unit,
    ) {
        viewModelScope.launch {
            BiometricVerifyUtil.closeBio(
                BiometricVerifyUtil.BIOMETRIC_TYPE_GESTURE,
                success,
                needLogin,
            )
        }
    }
}
