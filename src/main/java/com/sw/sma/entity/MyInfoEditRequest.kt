/*
 * Carries driver profile fields under the same names and types as MyInfoDetailResult.DataBean,
 * except that licenceType is absent. Every property is nullable and starts as null.
 */
package com.sw.sma.entity

/**
 * Defaults are null rather than empty or 0, so a field left unset can be told apart from one set
 * on purpose to an empty string or zero.
 */
class MyInfoEditRequest {
    /**
     * activatedAt :
     * activationStatus : 0
     * bindStatus : 0
     * boundAt :
     * canceledAt :
     * companyId : 4
     * createdAt :
     * defaultTruckId : 0
     * description :
     * driverType :
     * healthEndDate :
     * healthFrontUrl :
     * healthNum :
     * healthStartDate :
     * id : 38
     * idBackUrl :
     * idEndDate :
     * idFrontUrl :
     * idStartDate :
     * identityCardNum :
     * licenceEndDate :
     * licenceFrontUrl :
     * licenceNum :
     * licenceStartDate :
     * mobile :
     * name :
     * openid :
     * updatedAt :
     * workEndDate :
     * workLicense :
     * workLicenseUrl :
     * workStartDate :
     * age:
     * driverUid:
     */
    var activatedAt: String? = null
    /**
     * This is a string like its DataBean counterpart, so a status copied across keeps its text
     * form, such as "0".
     */
    var activationStatus: String? = null
    var bindStatus: String? = null
    var boundAt: String? = null
    var canceledAt: String? = null
    /**
     * companyId, defaultTruckId, id and age are the only numeric fields; all the rest are strings,
     * matching DataBean's types one for one.
     */
    var companyId: Int? = null
    var createdAt: String? = null
    var defaultTruckId: Int? = null
    var description: String? = null
    var driverType: String? = null
    var healthEndDate: String? = null
    var healthFrontUrl: String? = null
    var healthNum: String? = null
    var healthStartDate: String? = null
    var id: Int? = null
    var idBackUrl: String? = null
    var idEndDate: String? = null
    var idFrontUrl: String? = null
    var idStartDate: String? = null
    var identityCardNum: String? = null
    var licenceEndDate: String? = null
    var licenceFrontUrl: String? = null
    var licenceNum: String? = null
    var licenceStartDate: String? = null
    var mobile: String? = null
    var name: String? = null
    var openid: String? = null
    var updatedAt: String? = null
    var workEndDate: String? = null
    var workLicense: String? = null
    var workLicenseUrl: String? = null
    var workStartDate: String? = null
    var driverUid: String? = null
    var age: Int? = null
}
