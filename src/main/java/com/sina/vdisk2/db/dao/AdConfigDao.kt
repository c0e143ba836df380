package com.sina.vdisk2.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sina.vdisk2.db.entity.AdConfig
import io.reactivex.Flowable

/**
 * Both queries use the same filter. The Flowable re-emits whenever ad_config changes. insert with
 * REPLACE deletes any conflicting row first and returns the new rowid.
 */
@Dao
interface AdConfigDao {

    /**
     * get ad config by [uid] and [adSpot]
     */
    @Query("SELECT * FROM ad_config WHERE uid =:uid AND ad_spot = :adSpot")
    fun observeAdConfig(uid: String, adSpot: String): Flowable<List<AdConfig>>

    /**
     * get ad config by  [uid] and [adSpot]
     */
    @Query("SELECT * FROM ad_config WHERE uid =:uid AND ad_spot = :adSpot")
    fun queryAdConfig(uid: String, adSpot: String): List<AdConfig>?

    /**
     * save ad config
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(adConfig: AdConfig): Long
}
