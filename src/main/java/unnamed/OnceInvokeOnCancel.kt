/*
 * Wraps a lambda as a job handler node that runs at most once, even when invoked concurrently.
 */
package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

internal class OnceInvokeOnCancel(@JvmField val handler: (Throwable?) -> Unit) : JobHandlerNode() {
    @Volatile
    private var _invoked = 0

    companion object {
        /**
         * The field updater over the volatile int needs no separate atomic object per node.
         * compareAndSet(0, 1) succeeds for just one caller.
         */
        @JvmField
        val invokedUpdater: AtomicIntegerFieldUpdater<OnceInvokeOnCancel> =
            AtomicIntegerFieldUpdater.newUpdater(OnceInvokeOnCancel::class.java, "_invoked")
    }

    override fun invoke(cause: Throwable?) {
        // runs the handler only once
        if (invokedUpdater.compareAndSet(this, 0, 1)) handler.invoke(cause)
    }
}
