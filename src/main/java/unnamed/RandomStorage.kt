/*
 * Gives each thread its own java.util.Random, created on its first get.
 */
package unnamed

import java.util.Random

class RandomStorage : ThreadLocal<Random>() {
    override fun initialValue(): Random {
        return Random()
    }
}
