/*
 * Exposes whether a guard is active and which GuardTarget it covers.
 */
package unnamed

interface Guarded {

    val isActive: Boolean

    val target: GuardTarget
}
