/*
 * Settles the race between a result arriving and the caller asking for it, using one atomic
 * decision field that leaves UNDECIDED at most once. If resume wins, awaitResult later reads
 * currentState() directly; if awaitResult wins, it returns COROUTINE_SUSPENDED and the later
 * resume dispatches the result to the intercepted continuation. A second resume or a second
 * suspend throws.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted

class ResumeOnceContinuation<T : Any?>(
    delegate: Continuation<*>,
    context: CoroutineContext
) : AbstractContinuation<T>(delegate, context) {

    companion object {
        /**
         * The field updater lets compareAndSet work on _decision without a separate atomic object
         * per instance.
         */
        @JvmField
        val DECISION_UPDATER: AtomicIntegerFieldUpdater<ResumeOnceContinuation<*>> =
            AtomicIntegerFieldUpdater.newUpdater(ResumeOnceContinuation::class.java, "_decision")

        private const val UNDECIDED = 0
        private const val SUSPENDED = 1
        private const val RESUMED = 2
    }

    @Volatile
    private var _decision: Int = UNDECIDED

    override fun onCompleted(state: Any?) {
        resume(state)
    }

    override fun resume(result: Any?) {
        // A resume that arrives before awaitResult() only records the decision
        while (true) {
            when (_decision) {
                UNDECIDED -> if (DECISION_UPDATER.compareAndSet(this, UNDECIDED, RESUMED)) return
                SUSPENDED -> break
                else -> throw IllegalStateException("Already resumed")
            }
        }
        // The caller has already suspended, so hand the result to it
        DispatchUtils.resumeCancellable(continuation.intercepted(), ResultUtils.toResult(result), null)
    }

    fun awaitResult(): Any? {
        // Suspend if no result has arrived yet
        while (true) {
            when (_decision) {
                UNDECIDED -> if (DECISION_UPDATER.compareAndSet(this, UNDECIDED, SUSPENDED)) return COROUTINE_SUSPENDED
                RESUMED -> break
                else -> throw IllegalStateException("Already suspended")
            }
        }

        // Already resumed: unwrap the completed state
        var result = currentState()
        // A StateBox is unwrapped first, and an ExceptionalResult rethrows its cause rather than
        // being returned.
        val boxed = (result as? StateBox)?.state
        if (boxed != null) result = boxed
        if (result is ExceptionalResult) throw result.cause
        return result
    }
}
