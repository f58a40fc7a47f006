/*
 * Names the function type that takes a P1 and a P2 and returns an R.
 */
package unnamed

typealias BinaryCallback<P1, P2, R> = (P1, P2) -> R
