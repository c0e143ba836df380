/*
 * Maps an account to the Flowable that UploadManager.countTasks gives for that account's uid.
 */
package com.sina.vdisk2.ui.file

import com.sina.vdisk2.db.entity.User
import com.sina.vdisk2.ui.sync.upload.UploadManager
import io.reactivex.Flowable
import io.reactivex.functions.Function

class UploadProgressMapper : Function<User, Flowable<Long>> {

    override fun apply(user: User): Flowable<Long> {
        return UploadManager.countTasks(user.uid)
    }
}
