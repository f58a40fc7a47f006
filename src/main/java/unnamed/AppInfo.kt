package unnamed

/**
 * Holds one value handed between a list row, its listeners and the coroutines they start.
 */
class AppInfo<T> {
    @Suppress("UNCHECKED_CAST")
    @JvmField
    var value: T = null as T
}
