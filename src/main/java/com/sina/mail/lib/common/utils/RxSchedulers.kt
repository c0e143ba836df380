/*
 * Holds the app's shared RxJava schedulers in one object. The io, main, ui and single getters are
 * aliases, and main and ui return the same main-thread scheduler.
 */
package com.sina.mail.lib.common.utils

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executors

object RxSchedulers {

    private val singleThreadScheduler: Scheduler = Schedulers.single()

    /**
     * Each of these two fields owns its own single-thread executor, created when the object
     * initializes. Work on one runs in order, but is independent of the other and of
     * Schedulers.single().
     */
    val singleThreadScheduler2: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    val extraSingleThreadScheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    val ioScheduler: Scheduler = Schedulers.io()

    val mainScheduler: Scheduler = AndroidSchedulers.mainThread()

    val instance get() = this
    val io get() = ioScheduler
    val main get() = mainScheduler
    val ui get() = mainScheduler
    val single get() = singleThreadScheduler
    fun mainThreadScheduler() = mainScheduler
}
