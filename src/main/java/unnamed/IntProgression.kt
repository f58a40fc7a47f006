package unnamed

import kotlin.jvm.internal.markers.KMappedMarker

open class IntProgression(start: Int, endInclusive: Int, val step: Int) : Iterable<Int>, KMappedMarker {

    init {
        if (step == 0) throw IllegalArgumentException("Step must be non-zero.")
        // Negating Int.MIN_VALUE overflows back to itself, so this step is rejected.
        if (step == Int.MIN_VALUE) throw IllegalArgumentException("Step must be greater than Int.MIN_VALUE to avoid overflow on negation.")
    }

    /**
     * The first element in the progression.
     */
    val first: Int = start

    /**
     * The last element in the progression.
     */
    val last: Int

    init {
        // Move the end back onto the last value reachable from start with this step
        var end = endInclusive
        if (step > 0) {
            // When start >= end, end is kept; with start > end the progression is empty.
            if (start < end) {
                // For start 0, end 10 and step 3, the adjustment is (1 - 0) mod 3 = 1, so last
                // becomes 9.
                end -= (end.mod(step) - start.mod(step)).mod(step)
            }
        } else {
            if (step >= 0) throw IllegalArgumentException("Step is zero.")
            if (start > end) {
                val negatedStep = -step
                // For start 10, end 0 and step -3, the adjustment is (1 - 0) mod 3 = 1, so last
                // becomes 1, giving 10, 7, 4, 1.
                end += (start.mod(negatedStep) - end.mod(negatedStep)).mod(negatedStep)
            }
        }
        last = end
    }

    override fun iterator(): Iterator<Int> = IntProgressionIterator(first, last, step)
}
