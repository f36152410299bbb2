/*
 * Builds and intercepts continuations for suspend lambdas that take a receiver. It relies on
 * internal kotlin.coroutines.jvm.internal classes, which the file-level suppressions permit.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Creates a continuation that runs this suspend lambda with [receiver] once resumed,
 * without going through the context's interceptor.
 */
public fun <R, T> (suspend R.() -> T).createUninterceptedCoroutine(receiver: R, completion: Continuation<T>): Continuation<Unit> {
    // Debug probes may wrap completion here, and the result is used as the completion from then
    // on.
    val probeCompletion = probeCoroutineCreated(completion)
    // A compiled suspend lambda is a BaseContinuationImpl whose create builds a fresh instance
    // bound to receiver and completion.
    return if (this is BaseContinuationImpl)
        create(receiver, probeCompletion)
    else {
        val context = probeCompletion.context
        // Without a context a restricted continuation is enough
        if (context === EmptyCoroutineContext)
            // Any other suspend function value is wrapped in a small state machine.
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            // A failure passed to the first resume is thrown here, before the
                            // lambda ever runs.
                            result.getOrThrow()
                            (this@createUninterceptedCoroutine as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        else
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createUninterceptedCoroutine as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
    }
}


/**
 * Returns the intercepted continuation, or this one if it cannot be intercepted.
 */
public fun <T> Continuation<T>.interceptContinuationIfNeeded(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() ?: this
