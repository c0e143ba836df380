/*
 * Starts suspend lambdas directly in the calling thread, without dispatch, and routes their
 * outcome to a completion. The first function handles a result that came back at once, or a thrown
 * error wrapped in q, through coroutine.b, and then either returns coroutine's state or throws.
 * The other two resume the completion themselves when the lambda returns without suspending, and
 * surround the call with ThreadContextKt.b and ThreadContextKt.a.
 */
@file:JvmName("b_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlinx.coroutines.w1

import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.g1
import kotlinx.coroutines.internal.ThreadContextKt
import kotlinx.coroutines.internal.s
import kotlinx.coroutines.q

/**
 * Runs [block] in the caller's thread with [coroutine] as its continuation.
 */
public fun <T, R> a(coroutine: kotlinx.coroutines.a<in T>, receiver: R, block: (suspend  R.() -> T)): Any? {
   coroutine.m()
   val result: Any? = try {
      block.startCoroutineUninterceptedOrReturn(receiver, coroutine)
   } catch (e: Throwable) {
      // The thrown error is not rethrown here; it becomes a q value handed to coroutine.b like any
      // other result.
      q(e, false)
   }
   // Suspension means the lambda will resume coroutine later, so nothing more is decided here.
   if (result === COROUTINE_SUSPENDED) {
      return COROUTINE_SUSPENDED
   }

   // When coroutine.b returns false, COROUTINE_SUSPENDED is returned even though the lambda
   // already finished.
   return if (coroutine.b(result, 4)) {
      val state: Any? = coroutine.g()
      // A q state is thrown as the error built by s.a from coroutine and q's field a; any other
      // state is passed through g1.c.
      if (state is q) {
         throw s.a(coroutine, state.a)
      } else {
         g1.c(state)
      }
   } else {
      COROUTINE_SUSPENDED
   }
}

public fun <T> a(block: (suspend  () -> T), completion: Continuation<T>) {
   // probeCoroutineCreated lets the debug probes substitute the completion; every later resume
   // goes to actualCompletion.
   val actualCompletion: Continuation<T> = probeCoroutineCreated(completion)
   val result: Any? = try {
      val context = completion.context
      val oldValue: Any? = ThreadContextKt.b(context, null)
      try {
         block.startCoroutineUninterceptedOrReturn(actualCompletion)
      } finally {
         // The restore is in finally, so the value saved before the call is put back even when the
         // block throws.
         ThreadContextKt.a(context, oldValue)
      }
   } catch (e: Throwable) {
      actualCompletion.resumeWith(Result.failure(e))
      // Returning here keeps the completion from being resumed a second time below.
      return
   }

   // A non-suspended return is the block's final value, so the completion is resumed at once; a
   // suspended block resumes it later on its own.
   if (result !== COROUTINE_SUSPENDED) {
      @Suppress("UNCHECKED_CAST")
      actualCompletion.resumeWith(Result.success(result as T))
   }
}

public fun <R, T> a(block: (suspend  R.() -> T), receiver: R, completion: Continuation<T>) {
   val actualCompletion: Continuation<T> = probeCoroutineCreated(completion)
   val result: Any? = try {
      val context = completion.context
      val oldValue: Any? = ThreadContextKt.b(context, null)
      try {
         block.startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
      } finally {
         ThreadContextKt.a(context, oldValue)
      }
   } catch (e: Throwable) {
      actualCompletion.resumeWith(Result.failure(e))
      return
   }

   if (result !== COROUTINE_SUSPENDED) {
      @Suppress("UNCHECKED_CAST")
      actualCompletion.resumeWith(Result.success(result as T))
   }
}
