/*
 * Gson-mapped JSON record pairing a part number with its nullable uri.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class SegmentSignPojo(@SerializedName("part_number") val segmentNum: Int,
                           @SerializedName("uri") val uri: String?)
