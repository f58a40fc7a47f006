/*
 * Extends NavigableBase with a coroutine context and a copy method.
 */
package unnamed

import kotlin.coroutines.CoroutineContext

interface Navigable<T> : NavigableBase<T> {
	val handle: CoroutineContext
    fun copy(): Navigable<T>
}
