/*
 * Adapts a lambda into a cancellation handler that forwards each cause to it unchanged.
 */
package unnamed

internal class InvokeOnCancel(
    @JvmField val handler: (Throwable?) -> Unit
) : CancellationHandler() {
    override fun invoke(cause: Throwable?) { handler.invoke(cause) }

    override fun toString() = "InvokeOnCancel[${handler.javaClass.simpleName}@${DebugUtils.hexAddress(this)}]"
}
