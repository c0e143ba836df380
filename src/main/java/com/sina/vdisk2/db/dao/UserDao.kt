/*
 * Room DAO for the user table, treated as holding a single user. Inserts replace rows with a
 * matching key, reads take the first row without ordering, and deleteUser clears all rows and
 * returns the count.
 */
package com.sina.vdisk2.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.sina.vdisk2.db.entity.User
import io.reactivex.Flowable

@Dao
interface UserDao {

    /**
     * save user info
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: User)

    /**
     * get user info
     */
    @Query("SELECT * FROM user LIMIT 1")
    fun getUser(): User?

    /**
     * observe user info
     */
    @Query("SELECT * FROM user LIMIT 1")
    fun observeUser(): Flowable<User>

    /**
     * delete user info
     */
    @Query("DELETE FROM user")
    fun deleteUser(): Int
}
