/*
 * An Error subclass that only passes its message and cause through.
 */
package unnamed

class WrappedError(message: String?, cause: Throwable?) : Error(message, cause)
