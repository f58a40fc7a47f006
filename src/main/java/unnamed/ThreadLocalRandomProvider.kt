/*
 * Serves random as the calling thread's own Random from randomStorage.
 */
package unnamed

import java.util.Random

class ThreadLocalRandomProvider : PlatformRandomBase() {
    @JvmField val randomStorage = RandomStorage()

    override val random: Random
        get() = randomStorage.get()
}
