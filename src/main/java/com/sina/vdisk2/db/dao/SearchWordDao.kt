package com.sina.vdisk2.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sina.vdisk2.db.entity.SearchWord
import io.reactivex.Flowable

/**
 * REPLACE overwrites a row with the same key. Words come back with the highest pkey first.
 */
@Dao
interface SearchWordDao {

    /**
     * insert or update [searchWord]
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(searchWord: SearchWord)

    /**
     * delete  search word
     */
    @Delete
    fun delete(searchWord: SearchWord)

    /**
     * observe search words by [uid] and [type]
     */
    @Query("SELECT * FROM search_word WHERE uid=:uid AND type=:type ORDER BY pkey DESC")
    fun observeSearchWords(uid: String, type: Int): Flowable<List<SearchWord>>

    /**
     * clear search words by [uid] and [type]
     */
    @Query("DELETE FROM search_word WHERE uid=:uid AND type=:type")
    fun clearSearchWords(uid: String, type: Int)
}
