package com.sw.sma.entity

import com.google.gson.annotations.SerializedName

/**
 * Reply of getAppVer: the Android package's version, notes (HTML), download url and MD5, and the
 * agreement versions the user must have accepted.
 */
class UpdateAppResult {

    var retData: RetDataBean? = null

    class RetDataBean {
        @SerializedName("AN_VER")
        var aN_VER: String? = null
        @SerializedName("AN_DETAIL")
        var aN_DETAIL: String? = null
        @SerializedName("AN_URL")
        var aN_URL: String? = null
        @SerializedName("AN_MD5")
        var aN_MD5: String? = null
        var APP_VERSION: Any? = null
        var PRIVACY_VER: Int? = null
        var USERPRO_VER: Int? = null
    }
}
