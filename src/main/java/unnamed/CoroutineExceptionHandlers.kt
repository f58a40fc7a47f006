package unnamed

import kotlinx.coroutines.CoroutineExceptionHandler as CoroutineErrorHandler
import kotlin.coroutines.CoroutineContext as ExecutionContext

public object CoroutineExceptionHandlers {

    /**
     * Loaded once at class init; each exception goes to every handler in order.
     */
    @JvmField
    public val handlers: List<CoroutineErrorHandler> = HandlerServices.loadAll().asSequence().toList()

    @JvmStatic
    fun handleException(context: ExecutionContext, e: Throwable) {
        for (handler in handlers) {
            try {
                handler.handleException(context, e)
            } catch (t: Throwable) {
                // Use thread's handler
                val thread = Thread.currentThread()
                // A handler that rethrows e passes it on unwrapped; any other throwable is wrapped
                // with e suppressed.
                thread.uncaughtExceptionHandler.uncaughtException(thread, if (e === t) {
                    e
                } else {
                    RuntimeException("Exception while trying to handle coroutine exception", t).apply { CommonUtils.addSuppressed(this, e) }
                })
            }
        }
        // After all handlers run, the thread's handler still receives e.
        val currentThread = Thread.currentThread()
        // Last resort diagnostics
        runCatching {
            // Diagnostics are best effort; a failure while adding them is dropped.
            CommonUtils.addSuppressed(e, ContextDiagnosticException(context))
        }
        // Use thread's handler anyway
        currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, e)
    }
}
