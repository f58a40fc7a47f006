/*
 * Contract with one method that maps a string key to a nullable LockEntry.
 */
package unnamed

interface ResourceLookup {
    fun resolve(key: String): LockEntry?
}
