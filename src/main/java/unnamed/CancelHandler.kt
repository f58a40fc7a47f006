/*
 * Marks a disposable handle that also reports whether it can handle a given cancellation cause.
 */
package unnamed

import kotlinx.coroutines.DisposableHandle

internal interface CancelHandler : DisposableHandle {
    fun canHandle(cause: Throwable): Boolean
}
