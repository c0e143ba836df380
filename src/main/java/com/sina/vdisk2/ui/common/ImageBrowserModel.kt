/*
 * Holds one gallery image's local path, its type and optional download-task and file-meta ids,
 * made Parcelable so it can travel in a Bundle or Intent.
 */
package com.sina.vdisk2.ui.common

import android.os.Parcel
import android.os.Parcelable

/**
 * Data class for holding the gallery's image data.
 */
data class ImageBrowserModel(
        val localPath: String = "",
        val type: Int = 0,
        val downLoadTaskId: Long? = 0,
        val fileMetaId: Long? = 0
) : Parcelable {
    /**
     * Reads the fields in the same order writeToParcel writes them; the nullable ids use
     * readValue, so a null written by writeValue comes back as null.
     */
    constructor(source: Parcel) : this(
            source.readString().toString(),
            source.readInt(),
            source.readValue(Long::class.java.classLoader) as Long?,
            source.readValue(Long::class.java.classLoader) as Long?
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(localPath)
        writeInt(type)
        writeValue(downLoadTaskId)
        writeValue(fileMetaId)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<ImageBrowserModel> = object : Parcelable.Creator<ImageBrowserModel> {
            override fun createFromParcel(source: Parcel): ImageBrowserModel = ImageBrowserModel(source)
            override fun newArray(size: Int): Array<ImageBrowserModel?> = arrayOfNulls(size)
        }
    }
}
