/*
 * Room entity that keeps one show flag for each pairing of uid and ad spot, with EMPTY as a blank
 * default value.
 */
package com.sina.vdisk2.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "ad_config",
        indices = [
            Index(value = ["uid","ad_spot"], unique=true)
        ]
)
data class AdConfig(

        @PrimaryKey(autoGenerate = true)
        @ColumnInfo(name="_id")
        var pkey: Long?,

        val uid: String,

        @ColumnInfo(name="ad_spot")
        val adSpot: String,

        val show: Boolean
) { companion object {
        /**
         * The null pkey leaves the id for Room to generate if this value is ever inserted, and
         * show defaults to false.
         */
        val EMPTY = AdConfig(
                null,
                "",
                "",
                false)
        }
}
