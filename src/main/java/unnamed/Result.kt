package unnamed

import java.io.Serializable

public inline class Result<out T> @PublishedApi internal constructor(
    @PublishedApi
    internal val value: Any?
) : Serializable {

    /**
     * Returns the encapsulated exception if this instance represents a failure or `null`
     * if it is a success.
     */
    public inline fun exceptionOrNull(): Throwable? {
        // A success holds the raw value; only a Failure wrapper marks an error.
        return when (value) {
            is Failure -> value.exception
            else -> null
        }
    }

    public class Failure(
        @JvmField
        public val exception: Throwable
    ) : Serializable {
        /**
         * Equality delegates to the exception, so Failures wrapping equal exceptions are equal.
         */
        public override fun equals(other: Any?): Boolean = other is Failure && exception == other.exception
        public override fun hashCode(): Int = exception.hashCode()
        public override fun toString(): String = "Failure($exception)"
    }
}
