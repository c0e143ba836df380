/*
 * Defines the Room table of saved search words, with one row per word for each user and type.
 */
package com.sina.vdisk2.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * The unique index on uid, type and word rejects a second identical entry, and a null pkey lets
 * Room assign the key on insert.
 */
@Entity(tableName = "search_word", indices = [Index("uid", "type", "word", unique = true)])
data class SearchWord(
    @PrimaryKey(autoGenerate = true)
    var pkey: Long?,
    @ColumnInfo(name = "word")
    var word: String,
    @ColumnInfo(name = "uid")
    var uid: String,
    @ColumnInfo(name = "type")
    var type: Int
)
