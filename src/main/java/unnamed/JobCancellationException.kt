/*
 * A cancellation exception that carries the cancelled Job. Equality covers the message, job and
 * cause together, and hashCode combines the same three values with multiplier 31. fillInStackTrace
 * stores an empty trace, so creating one records no stack frames.
 */
package unnamed

import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job

/**
 * Indicates that the job was cancelled.
 */
class JobCancellationException(
    message: String?,
    cause: Throwable?,
    @JvmField val job: Job
) : CancellationException(message) {

    init {
        // The superclass constructor takes only a message, so the cause is attached here when one
        // is given.
        if (cause != null) initCause(cause)
    }

    override fun equals(other: Any?): Boolean =
        other === this ||
                other is JobCancellationException
                && other.message == message
                && other.job == job
                && other.cause == cause

    override fun hashCode(): Int =
        ((message!!.hashCode() * 31 + job.hashCode()) * 31 + (cause?.hashCode() ?: 0))

    override fun toString(): String =
        super.toString() + "; job=" + job

    // no stack trace is collected for this exception
    override fun fillInStackTrace(): Throwable {
        stackTrace = emptyArray()
        return this
    }
}
