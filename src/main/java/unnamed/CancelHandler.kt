package unnamed

import kotlinx.coroutines.DisposableHandle as CoroutineHandle

internal interface CancelHandler : CoroutineHandle {
    /**
     * Decides per cause whether this handler applies; cause is never null here.
     */
    fun canHandle(cause: Throwable): Boolean
}
