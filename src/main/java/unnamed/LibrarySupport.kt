package unnamed

// Minimal declarations for names that the copied library internals in this package use and that no
// public library type provides. Each declaration has only the members those files call.

import android.animation.AnimatorListenerAdapter
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

// A node of an ObjectHeap: it records the heap that holds it and its index there (kotlinx's ThreadSafeHeapNode is internal).
interface HeapNode { fun setHeap(heap: EventLoopBase.TaskQueue?); fun setIndex(index: Int) }

// The event loop whose delayed-task queue is an ObjectHeap (kotlinx's EventLoopImplBase is internal).
abstract class EventLoopBase { interface TaskQueue }

// The ring-buffer state ArrayDequeList works on; kotlin.collections.ArrayDeque keeps its own private.
abstract class ArrayDeque<E> : ArrayDequeList<E>() {
    abstract val elements: Array<Any?>
    abstract var head: Int
    abstract var count: Int
    fun nextIndex(index: Int): Int = if (index == elements.size - 1) 0 else index + 1
    fun wrapIndex(index: Int): Int = if (index >= elements.size) index - elements.size else index
}

// Base of ResumeOnceContinuation: the continuation to resume and the state it completed with.
abstract class AbstractContinuation<T>(@JvmField val continuation: Continuation<*>, @JvmField val context: CoroutineContext) {
    @JvmField @Volatile var state: Any? = null
    abstract fun onCompleted(state: Any?)
    abstract fun resume(result: Any?)
    fun currentState(): Any? = state
}

// kotlinx's resumeCancellableWith is internal: resumes through the public Continuation.resumeWith.
object DispatchUtils {
    @Suppress("UNUSED_PARAMETER") fun <T> resumeCancellable(continuation: Continuation<T>, result: kotlin.Result<T>, onCancellation: ((Throwable) -> Unit)?) = continuation.resumeWith(result)
}

// A completed state as kotlin.Result: an ExceptionalResult becomes a failure, anything else a success.
object ResultUtils {
    @Suppress("UNCHECKED_CAST")
    fun <T> toResult(state: Any?): kotlin.Result<T> = if (state is ExceptionalResult) kotlin.Result.failure(state.cause) else kotlin.Result.success(state as T)
}

// A completed state wrapped in a box (kotlinx's IncompleteStateBox is internal).
class StateBox(@JvmField val state: Any?)

// A state that completed with an exception (kotlinx's CompletedExceptionally is internal).
open class ExceptionalResult(@JvmField val cause: Throwable)

// Something that can run delayed tasks (kotlinx.coroutines.Delay needs InternalCoroutinesApi opt-in).
interface DelayScheduler

// The delay scheduler used when the main dispatcher is not (kotlinx's DefaultExecutor is internal).
object FallbackDelayExecutor : DelayScheduler

// True for the placeholder kotlinx installs when no main dispatcher is on the class path (its isMissing is internal).
fun MainCoroutineDispatcher.isMissing(): Boolean = javaClass.simpleName == "MissingMainCoroutineDispatcher"

// Added as suppressed to an unhandled exception so that it names the coroutine context.
class ContextDiagnosticException(context: CoroutineContext) : RuntimeException(context.toString())

// A handler invoked with the cause when a coroutine is cancelled (kotlinx's CancelHandler is internal).
abstract class CancellationHandler : (Throwable?) -> Unit

// A handler invoked with the cause when a job completes (kotlinx's JobNode is internal).
abstract class JobHandlerNode : (Throwable?) -> Unit

// An object's identity hash code in hex, as kotlinx's internal hexAddress.
object DebugUtils { fun hexAddress(obj: Any): String = Integer.toHexString(System.identityHashCode(obj)) }

// kotlin.ranges.IntProgressionIterator is internal: the iterator of the equivalent kotlin.ranges.IntProgression.
fun IntProgressionIterator(first: Int, last: Int, step: Int): IntIterator = kotlin.ranges.IntProgression.fromClosedRange(first, last, step).iterator()

// Placeholder for androidx.navigation's NavController; the project does not depend on navigation.
class NavController

// Supertype of Navigable.
interface NavigableBase<T>

// Supertype of EmptyNavHelper.
abstract class BaseNavHelper

// Supertype of CollectionUtils.
abstract class CollectionsBase

// Supertype of BaseKeyedCloseable.
abstract class Keyed

// What a ResourceLookup resolves a key to.
interface LockEntry

// What a Guarded guards.
interface GuardTarget

// Gives the java.util.Random a random source draws from (kotlin's AbstractPlatformRandom is internal).
abstract class PlatformRandomBase { abstract val random: java.util.Random }

// The move-animation state ItemAnimatorListener uses; DefaultItemAnimator and wasabeef's BaseItemAnimator keep theirs private.
abstract class ListItemAnimator : SimpleItemAnimator() {
    @JvmField val moveAnimations = ArrayList<RecyclerView.ViewHolder>()
    fun dispatchFinishedWhenDone() { if (!isRunning) dispatchAnimationsFinished() }
    // Animator listener with empty defaults.
    abstract class AnimListenerAdapter : AnimatorListenerAdapter()
}

// Holder of the listener interface NoOpListener implements.
interface ListenerHost {
    // Listener whose methods all have defaults.
    interface ListenerInterface
}

// What ActionClickListener's branch 5 casts its owner to: clears the EditText, then refreshes the icon.
interface ClearTextIconDelegate { val editText: EditText?; fun refreshIconState() }

// What ActionClickListener's else branch casts its owner to: toggles password visibility, then refreshes the icon.
interface PasswordToggleIconDelegate { val editText: EditText?; fun refreshIconState() }
