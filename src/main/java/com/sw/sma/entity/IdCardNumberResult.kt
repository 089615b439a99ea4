/*
 * Holds the name, ID number and validity range read from an ID card.
 */
package com.sw.sma.entity

data class IdCardNumberResult(
    var name: String,
    var idNumber: String,
    var validFrom: String,
    var validTo: String
)
