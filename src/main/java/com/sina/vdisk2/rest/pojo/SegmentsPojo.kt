/*
 * Gson-mapped response with nullable upload_id and upload_key, plus part_sign entries keyed by Int
 * part number.
 */
package com.sina.vdisk2.rest.pojo

import com.google.gson.annotations.SerializedName

data class SegmentsPojo(@SerializedName("upload_id") val uploadId: String?,
                        @SerializedName("upload_key") val uploadKey: String?,
                        @SerializedName("part_sign") val segmentSigns: Map<Int,
                                SegmentSignPojo>?)
