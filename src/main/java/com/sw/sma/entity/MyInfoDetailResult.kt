/*
 * Holds one response: a status code, log and message strings, and an optional DataBean with a
 * driver's identity, licence, health and work-permit numbers, dates and image URLs, plus company,
 * truck, activation and binding values. Every property is a public mutable var with a default, so
 * an empty instance can be created and then filled field by field.
 */
package com.sw.sma.entity

class MyInfoDetailResult {
    /**
     * data : {"activatedAt":"","activationStatus":"0","bindStatus":"0","boundAt":"","canceledAt":"","companyId":4,"createdAt":"","defaultTruckId":0,"description":"","driverType":"","healthEndDate":"","healthFrontUrl":"","healthNum":"","healthStartDate":"","id":38,"idBackUrl":"","idEndDate":"","idFrontUrl":"","idStartDate":"","identityCardNum":"","licenceEndDate":"","licenceFrontUrl":"","licenceNum":"","licenceStartDate":"","licenceType":"B1","mobile":"","name":"","openid":"","updatedAt":"","workEndDate":"","workLicense":"","workLicenseUrl":"","workStartDate":""}
     * code : 0
     * log :
     * msg :
     */

    var code = 0
    /**
     * This is the only nullable field of the result, so callers must check it before reading any
     * profile value. Code, log and msg read as 0 or an empty string when unset.
     */
    var data: DataBean? = null
    var log = ""
    var msg = ""

    /**
     * Every field defaults to an empty string or 0, so an unfilled profile never yields null. An
     * empty string cannot be told apart from a value that arrived empty.
     */
    class DataBean {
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
         * licenceType : B1
         * mobile :
         * name :
         * openid :
         * updatedAt :
         * workEndDate :
         * workLicense :
         * workLicenseUrl :
         * workStartDate :
         */
        var activatedAt = ""
        /**
         * This is a string even though the sample holds a digit, so comparisons must use text such
         * as "0" rather than the number 0.
         */
        var activationStatus = ""
        var bindStatus = ""
        var boundAt = ""
        var canceledAt = ""
        var companyId = 0
        var createdAt = ""
        var defaultTruckId = 0
        var description = ""
        var driverType = ""
        var healthEndDate = ""
        var healthFrontUrl = ""
        var healthNum = ""
        var healthStartDate = ""
        var id = 0
        var idBackUrl = ""
        var idEndDate = ""
        var idFrontUrl = ""
        var idStartDate = ""
        var identityCardNum = ""
        var licenceEndDate = ""
        var licenceFrontUrl = ""
        var licenceNum = ""
        var licenceStartDate = ""
        var licenceType = ""
        var mobile = ""
        var name = ""
        var openid = ""
        var updatedAt = ""
        var workEndDate = ""
        var workLicense = ""
        var workLicenseUrl = ""
        var workStartDate = ""
        var driverUid = ""
        var age: Int = 0
    }
}
