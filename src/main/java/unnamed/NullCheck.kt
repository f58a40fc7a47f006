package unnamed

/**
 * Predicate that is true for null values.
 */
object NullCheck : (Any?) -> Boolean {
    /**
     * A singleton function object, usable wherever an (Any?) -> Boolean filter is expected.
     */
    override fun invoke(p1: Any?): Boolean {
        return p1 == null
    }
}
