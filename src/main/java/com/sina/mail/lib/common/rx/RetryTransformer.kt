package com.sina.mail.lib.common.rx

import com.github.qingmei2.retry.RetryConfig
import com.github.qingmei2.retry.b_2
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.a0
import io.reactivex.f_2
import io.reactivex.g0
import io.reactivex.k
import io.reactivex.l
import io.reactivex.r

/**
 * One transformer for each stream type; every overload builds its retry from the same provider,
 * which maps an error to the RetryConfig to use.
 */
class RetryTransformer<T>(private val retryConfigProvider: (Throwable) -> RetryConfig)
    : ObservableTransformer<T, T>,
        k<T, T>,
        g0<T, T>,
        r<T, T> {

    override fun apply(upstream: Observable<T>): Observable<T> {
        return upstream.retryWhen(b_2(retryConfigProvider))
    }

    override fun a(upstream: f_2<T>): f_2<T> {
        return upstream.f(com.github.qingmei2.retry.a(retryConfigProvider))
    }

    override fun a(upstream: l<T>): l<T> {
        return upstream.h(com.github.qingmei2.retry.a(retryConfigProvider))
    }

    override fun a(upstream: a0<T>): a0<T> {
        return upstream.d(com.github.qingmei2.retry.a(retryConfigProvider))
    }
}
