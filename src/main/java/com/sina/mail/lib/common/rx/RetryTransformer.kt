/*
 * One object that can be passed to compose on Observable, Flowable, Single or Maybe to retry the
 * source through retryWhen. retryConfigProvider maps each failing Throwable to the RetryConfig
 * used for it.
 */
package com.sina.mail.lib.common.rx

import com.github.qingmei2.retry.FlowableRetryDelay
import com.github.qingmei2.retry.ObservableRetryDelay
import com.github.qingmei2.retry.RetryConfig
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleTransformer

class RetryTransformer<T>(private val retryConfigProvider: (Throwable) -> RetryConfig)
    : ObservableTransformer<T, T>,
        FlowableTransformer<T, T>,
        SingleTransformer<T, T>,
        MaybeTransformer<T, T> {

    override fun apply(upstream: Observable<T>): Observable<T> {
        return upstream.retryWhen(ObservableRetryDelay(retryConfigProvider))
    }

    override fun apply(upstream: Flowable<T>): Flowable<T> {
        return upstream.retryWhen(FlowableRetryDelay(retryConfigProvider))
    }

    /**
     * Maybe and Single retryWhen take a handler over a Flowable of errors, so both reuse the
     * Flowable delay helper.
     */
    override fun apply(upstream: Maybe<T>): Maybe<T> {
        return upstream.retryWhen(FlowableRetryDelay(retryConfigProvider))
    }

    override fun apply(upstream: Single<T>): Single<T> {
        return upstream.retryWhen(FlowableRetryDelay(retryConfigProvider))
    }
}
