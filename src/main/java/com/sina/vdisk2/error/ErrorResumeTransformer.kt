/*
 * Applies one error policy to Observable, Flowable, Single and Maybe, so it can be passed to
 * compose on any of them. With the fixed flag values, each error is handed to reportError and then
 * re-emitted unchanged downstream.
 */
package com.sina.vdisk2.error

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.Maybe
import io.reactivex.MaybeTransformer
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.Single
import io.reactivex.SingleTransformer

/**
 * 记录上游的错误，并按配置继续抛出错误或结束流
 */
class ErrorResumeTransformer<T> : SingleTransformer<T, T>,
    FlowableTransformer<T, T>,
    ObservableTransformer<T, T>,
    MaybeTransformer<T, T> {

    /**
     * Both flags are fixed private values: errors are reported because logErrors is true, and
     * passed on rather than swallowed because completeOnError is false.
     */
    private val completeOnError: Boolean = false
    private val logErrors: Boolean = true

    override fun apply(upstream: Observable<T>): Observable<T> {
        return upstream.onErrorResumeNext { t: Throwable ->
            if (logErrors) reportError(t)
            if (completeOnError) Observable.empty() else Observable.error(t)
        }
    }

    override fun apply(upstream: Flowable<T>): Flowable<T> {
        return upstream.onErrorResumeNext { t: Throwable ->
            if (logErrors) reportError(t)
            if (completeOnError) Flowable.empty() else Flowable.error(t)
        }
    }

    override fun apply(upstream: Single<T>): Single<T> {
        return upstream.onErrorResumeNext { t: Throwable ->
            if (logErrors) reportError(t)
            // A Single cannot complete without a value, so the swallowing branch uses never(),
            // which leaves subscribers waiting with no terminal event.
            if (completeOnError) Single.never() else Single.error(t)
        }
    }

    override fun apply(upstream: Maybe<T>): Maybe<T> = when {
        // A Maybe can complete empty, so onErrorComplete swallows every error after reporting it,
        // because the predicate always returns true.
        completeOnError -> upstream.onErrorComplete { t: Throwable ->
            if (logErrors) reportError(t)
            true
        }
        else -> upstream.onErrorResumeNext { t: Throwable ->
            if (logErrors) reportError(t)
            Maybe.error(t)
        }
    }
}
