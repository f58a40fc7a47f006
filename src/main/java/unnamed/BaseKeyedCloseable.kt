/*
 * Combines Keyed with Closeable in one base type.
 */
package unnamed

import java.io.Closeable

abstract class BaseKeyedCloseable : Keyed(), Closeable
