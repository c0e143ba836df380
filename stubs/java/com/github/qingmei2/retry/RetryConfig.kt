// Stand-in for the Rx retry helper (com.github.qingmei2.retry), which the registry does not serve:
// the config and the retryWhen functions the app calls.
package com.github.qingmei2.retry

import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Single
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

/**
 * An error is retried at most [maxRetries] times, each [delay] ms after [condition] answers true;
 * a false answer passes the error on.
 */
data class RetryConfig(
    val maxRetries: Int = 1,
    val delay: Int = 1000,
    val condition: () -> Single<Boolean> = { Single.just(false) }
)

private fun retryOrFail(
    error: Throwable,
    retried: Int,
    retryConfigProvider: (Throwable) -> RetryConfig
): Single<Any> {
    val config = retryConfigProvider(error)
    if (retried > config.maxRetries) return Single.error(error)
    return config.condition().flatMap { retry ->
        if (retry) Single.timer(config.delay.toLong(), TimeUnit.MILLISECONDS).map<Any> { it }
        else Single.error(error)
    }
}

class ObservableRetryDelay(
    private val retryConfigProvider: (Throwable) -> RetryConfig
) : Function<Observable<Throwable>, ObservableSource<*>> {
    override fun apply(errors: Observable<Throwable>): ObservableSource<*> {
        var retried = 0
        return errors.concatMapSingle { retryOrFail(it, ++retried, retryConfigProvider) }
    }
}

class FlowableRetryDelay(
    private val retryConfigProvider: (Throwable) -> RetryConfig
) : Function<Flowable<Throwable>, Publisher<*>> {
    override fun apply(errors: Flowable<Throwable>): Publisher<*> {
        var retried = 0
        return errors.concatMapSingle { retryOrFail(it, ++retried, retryConfigProvider) }
    }
}
