/*
 * Holds the JSON body of the driver's own-info response; the @SerializedName import shows Gson
 * fills it. The outer class carries the status fields code, msg and log, plus a DataBean payload.
 * DataBean nests the driver, the truck and whole-number counters. TruckBean adds a list of driver
 * records. Every field is a mutable var with a default, so a key the JSON leaves out keeps null, 0
 * or false.
 */
package com.sw.sma.entity

import com.google.gson.annotations.SerializedName

class MyInfoResult {

    /**
     * Null when the response has no data object, so callers must check it before reading driver,
     * truck or the counters.
     */
    var data: DataBean? = null
    /**
     * Defaults to 0, so a missing code key cannot be told apart from a sent 0.
     */
    var code = 0
    var msg: String? = null
    /**
     * A separate string from msg; this class gives neither field any meaning.
     */
    var log: String? = null

    /**
     * Every class here has an explicit no-arg constructor, so the field initializers run before
     * Gson writes the keys it finds.
     */
    class DataBean {
        var driver: DriverBean? = null
        var truck: TruckBean? = null
        /**
         * These counters are Int, so each JSON value must be a whole number within Int range for
         * parsing to succeed; an absent key leaves 0.
         */
        var waybillCount = 0
        var incomingTotal = 0
        var incomingToday = 0
        var mileageTotal = 0
        var messageCount = 0

        /**
         * Dates and timestamps stay raw strings here, and nothing in this class checks their
         * format.
         */
        class DriverBean {
            var bindStatus: String? = null
            var activatedAt: String? = null
            var mobile: String? = null
            var openid: String? = null
            var driverType: String? = null
            var age = 0
            var identityCardNum //身份证号
                    : String? = null
            var healthNum //健康证号
                    : String? = null
            var licenceNum //役职证号
                    : String? = null
            var workLicense //从业资格证号
                    : String? = null
            var healthStartDate //健康证开始时间
                    : String? = null
            var healthEndDate //健康证结束时间
                    : String? = null
            var licenceStartDate //役职证开始时间
                    : String? = null
            var licenceEndDate //役职证结束时间
                    : String? = null
            var workStartDate //从业资格证开始时间
                    : String? = null
            var workEndDate //从业资格证结束时间
                    : String? = null
            var driverUid //司机唯一标示
                    : String? = null
            /**
             * A plain Int; nothing in this class links it to TruckBean.id.
             */
            var defaultTruckId = 0
            var name: String? = null //姓名
            var id = 0
            var companyId = 0
            /**
             * Free-form string; its allowed values are not fixed here.
             */
            var activationStatus: String? = null //司机激活状态
            var description: String? = null //备注信息
            var workLicenseUrl //从业资格证照片地址
                    : String? = null
            var healthFrontUrl //健康证照片地址
                    : String? = null
            var boundAt: String? = null //绑定时间
            var canceledAt: String? = null
            var createdAt: String? = null
            var updatedAt: String? = null
            var licenceFrontUrl //役职证照片地址
                    : String? = null
            var idStartDate //身份证开始时间
                    : String? = null
            var idEndDate //身份证结束时间
                    : String? = null
            var idFrontUrl //身份证正面照片地址
                    : String? = null
            var idBackUrl //身份证反面照片地址
                    : String? = null
        }

        /**
         * Null in DataBean when the response carries no truck object.
         */
        class TruckBean {
            var companyId = 0
            var licensePlate: String? = null
            // mapped from the JSON key "default"
            @SerializedName("default")
            var isDefaultX = false
            var drivingLicenseNo: String? = null
            var conductor = 0
            var truckWidth = 0
            var truckHeight = 0
            /**
             * Load, volume and the truck dimensions are Int, so fractional values in the JSON will
             * not fit these fields.
             */
            var load = 0
            var volume = 0
            var insuranceEndTime: String? = null
            var yearEndTime: String? = null
            var description: String? = null
            var truckModel: String? = null
            var status: String? = null
            var id = 0
            var drivingLicenseImage: String? = null
            var drivingLicenseEndTime: String? = null
            var updatedAt: String? = null
            var createdAt: String? = null
            var otherCertificatesName: String? = null
            var certificatesName: String? = null
            var certificatesNo: String? = null
            var certificatesImage: String? = null
            var truckType: String? = null
            /**
             * Null, not empty, when the key is absent, so iterate it with a null check.
             */
            var list: List<ListBean>? = null

            /**
             * Repeats the DriverBean fields one for one as a separate class, so a field added to
             * one must be added to the other by hand.
             */
            class ListBean {
                var bindStatus: String? = null
                var activatedAt: String? = null
                var mobile: String? = null
                var openid: String? = null
                var driverType: String? = null
                var age = 0
                var identityCardNum //身份证号
                        : String? = null
                var healthNum //健康证号
                        : String? = null
                var licenceNum //役职证号
                        : String? = null
                var workLicense //从业资格证号
                        : String? = null
                var healthStartDate //健康证开始时间
                        : String? = null
                var healthEndDate //健康证结束时间
                        : String? = null
                var licenceStartDate //役职证开始时间
                        : String? = null
                var licenceEndDate //役职证结束时间
                        : String? = null
                var workStartDate //从业资格证开始时间
                        : String? = null
                var workEndDate //从业资格证结束时间
                        : String? = null
                var driverUid //司机唯一标示
                        : String? = null
                var defaultTruckId = 0
                var name: String? = null //姓名
                var id = 0
                var companyId = 0
                var activationStatus: String? = null //司机激活状态
                var description: String? = null //备注信息
                var workLicenseUrl //从业资格证照片地址
                        : String? = null
                var healthFrontUrl //健康证照片地址
                        : String? = null
                var boundAt: String? = null //绑定时间
                var canceledAt: String? = null
                var createdAt: String? = null
                var updatedAt: String? = null
                var licenceFrontUrl //役职证照片地址
                        : String? = null
                var idStartDate //身份证开始时间
                        : String? = null
                var idEndDate //身份证结束时间
                        : String? = null
                var idFrontUrl //身份证正面照片地址
                        : String? = null
                var idBackUrl //身份证反面照片地址
                        : String? = null
            }
        }
    }
}
