/*
 * Gives a size hint: the real size for a Collection, otherwise the caller's default.
 */
package unnamed

open class CollectionUtils : CollectionsBase() {
    companion object {
        @JvmStatic
        fun sizeOrDefault(iterable: Iterable<*>, defaultSize: Int): Int =
            if (iterable is Collection<*>) iterable.size else defaultSize
    }
}
