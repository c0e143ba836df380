/*
 * Wraps a check-in response: an error code and message, plus several differently typed data
 * properties that all start null, false or zero.
 */
package com.sina.vdisk2.rest.pojo

data class CheckInInfo(var errcode: Int? = 0) {
    var msg: String? = null
    var dataObject :CheckInData? =null
    var dataBoolean :Boolean? = false
    var dataInt : Int? =0
    var dataIntList : List<Int>? =null
    var memberBonus: String? = null

    override fun toString(): String {
        // dataIntList is left out of this string.
        return "CheckInInfo(errcode=$errcode, msg=$msg, dataObject=$dataObject, dataBoolean=$dataBoolean, dataInt=$dataInt, memberBonus=$memberBonus)"
    }


}
