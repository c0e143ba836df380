/*
 * Starts a suspending lambda, with or without a receiver, as a new coroutine that reports to
 * completion. The coroutine is created unintercepted, wrapped by the context's interceptor, and
 * passed with a success Unit to k0.a. A throwable from any of these steps goes to completion as a
 * failure.
 */
@file:JvmName("a")

package kotlinx.coroutines.w1

import kotlinx.coroutines.k0
import kotlin.Result
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

public fun <T> (suspend  () -> T).a(completion: kotlin.coroutines.Continuation<T>) {
   try {
      // intercepted() returns the wrapper from the interceptor in completion's context, or the
      // continuation itself when the context has none.
      val continuation: kotlin.coroutines.Continuation<kotlin.Unit> = this.createCoroutineUnintercepted(completion).intercepted()

      val result: kotlin.Result<kotlin.Unit> = Result.success(Unit)
      k0.a(continuation, result)
   } catch (e: Throwable) {
      // A failure while starting is reported to the completion instead of being thrown
      completion.resumeWith(Result.failure(e))
   }
}

public fun <R, T> (suspend  R.() -> T).a(receiver: R, completion: kotlin.coroutines.Continuation<T>) {
   try {
      val continuation: kotlin.coroutines.Continuation<kotlin.Unit> = this.createCoroutineUnintercepted(receiver, completion).intercepted()

      val result: kotlin.Result<kotlin.Unit> = Result.success(Unit)
      k0.a(continuation, result)
   } catch (e: Throwable) {
      completion.resumeWith(Result.failure(e))
   }
}
