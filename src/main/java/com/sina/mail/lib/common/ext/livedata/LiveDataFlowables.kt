/*
 * Bridges LiveData into lifecycle-bound callbacks and into RxJava Flowables. A Flowable
 * subscription registers a forever observer that forwards non-null values, and cancelling removes
 * that observer on the main thread.
 */
package com.sina.mail.lib.common.ext.livedata

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import com.sina.mail.lib.common.utils.RxSchedulers
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Scheduler
import io.reactivex.functions.Cancellable
import io.reactivex.android.MainThreadDisposable

fun <T> observe(data: LiveData<T>, owner: LifecycleOwner, callback: (T) -> Unit) =
    data.observe(owner, Observer { callback(it) })

/**
 * Subscribes on the main scheduler so observeForever runs on the main thread. LATEST backpressure
 * keeps only the newest value for a slow consumer.
 */
fun <T> toFlowable(data: LiveData<T>, observerScheduler: Scheduler = RxSchedulers.mainScheduler): Flowable<T> =
    Flowable.create(LiveDataSource(data), BackpressureStrategy.LATEST)
        .subscribeOn(RxSchedulers.mainScheduler)
        .observeOn(observerScheduler)

private class ForwardingObserver<T>(val emitter: FlowableEmitter<T>) : Observer<T> {
    override fun onChanged(t: T?) {
        // Null values are skipped, since RxJava emitters reject nulls.
        if (t != null) {
            emitter.onNext(t)
        }
    }
}

private class RemoveObserverDisposable<T>(
    val source: LiveDataSource<T>,
    val observer: Observer<T>
) : Cancellable {
    override fun cancel() {
        // MainThreadDisposable runs onDispose directly on the main thread or posts it there, so
        // removeObserver always runs on the main thread.
        ObserverRemover(this).dispose()
    }
}

private class ObserverRemover<T>(val parent: RemoveObserverDisposable<T>) : MainThreadDisposable() {
    override fun onDispose() {
        parent.source.data.removeObserver(parent.observer)
    }
}

private class LiveDataSource<T>(val data: LiveData<T>) : FlowableOnSubscribe<T> {
    override fun subscribe(emitter: FlowableEmitter<T>) {
        val observer = ForwardingObserver(emitter)
        data.observeForever(observer)
        emitter.setCancellable(RemoveObserverDisposable(this, observer))
    }
}

fun <T> LiveData<T>.toFlowable(): Flowable<T> = toFlowable(this)

fun <T> LiveData<T>.observeValue(owner: LifecycleOwner, callback: (T) -> Unit) =
    observe(this, owner, callback)
