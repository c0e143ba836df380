/*
 * Parcelable bundle of permission names, an icon resource id, a title and content text, handed to
 * PermissionActivity through an intent extra.
 */
package com.tbruyelle.rxpermissions2

import android.os.Parcel
import android.os.Parcelable

class PermissionRequest(
    val permissions: Array<out String>,
    val iconRes: Int,
    val title: String,
    val content: String,
) : Parcelable {

    /**
     * Fields are read in the same order that writeToParcel writes them, and a null array or string
     * throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArray()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringArray(permissions)
        parcel.writeInt(iconRes)
        parcel.writeString(title)
        parcel.writeString(content)
    }

    override fun describeContents(): Int = 0

    /**
     * It is named CREATOR so the platform can rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<PermissionRequest> {
        override fun createFromParcel(parcel: Parcel): PermissionRequest = PermissionRequest(parcel)

        override fun newArray(size: Int): Array<PermissionRequest?> = arrayOfNulls(size)
    }
}
