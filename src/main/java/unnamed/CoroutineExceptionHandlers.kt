/*
 * Delivers an uncaught coroutine exception to each CoroutineExceptionHandler found through
 * ServiceLoader, then to the current thread's uncaught exception handler. A handler that throws
 * does not stop the loop.
 */
package unnamed

import kotlinx.coroutines.CoroutineExceptionHandler
import java.util.ServiceLoader
import kotlin.coroutines.CoroutineContext

public object CoroutineExceptionHandlers {

    /**
     * Loaded once, when the object is first used, with the interface's own class loader.
     */
    @JvmField
    public val handlers: List<CoroutineExceptionHandler> = ServiceLoader.load(CoroutineExceptionHandler::class.java, CoroutineExceptionHandler::class.java.classLoader).iterator().asSequence().toList()

    @JvmStatic
    fun handleException(context: CoroutineContext, e: Throwable) {
        for (handler in handlers) {
            try {
                handler.handleException(context, e)
            } catch (t: Throwable) {
                // Use thread's handler
                val thread = Thread.currentThread()
                // If the handler rethrew the same exception, it is passed on unchanged. Otherwise
                // the handler's failure is wrapped, with the original exception added as
                // suppressed.
                thread.uncaughtExceptionHandler.uncaughtException(thread, if (e === t) {
                    e
                } else {
                    RuntimeException("Exception while trying to handle coroutine exception", t).apply { addSuppressed(e) }
                })
            }
        }
        // This runs even after the handlers succeed. runCatching keeps a failure while attaching
        // the context diagnostic from blocking delivery.
        val currentThread = Thread.currentThread()
        // Last resort diagnostics
        runCatching {
            e.addSuppressed(ContextDiagnosticException(context))
        }
        // Use thread's handler anyway
        currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, e)
    }
}
