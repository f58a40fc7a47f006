/*
 * A singleton BaseNavHelper that adds no members of its own.
 */
package unnamed

object EmptyNavHelper : BaseNavHelper()
