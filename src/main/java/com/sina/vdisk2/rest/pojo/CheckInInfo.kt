package com.sina.vdisk2.rest.pojo

/**
 * Only errcode is a constructor property, so equals, hashCode and copy ignore the body properties.
 */
data class CheckInInfo(var errcode: Int? = 0) {
    var msg: String? = null
    var data1 :CheckInData? =null
    var data2 :Boolean? = false
    var data3 : Int? =0
    var data4 : List<Int>? =null
    var memberBonus: String? = null

    override fun toString(): String {
        return "CheckInInfo(errcode=$errcode, msg=$msg, data1=$data1, data2=$data2, data3=$data3, memberBonus=$memberBonus)"
    }


}
