/*
 * Builds a lazy sequence from a seed and a step function that ends at the first null. Each
 * iterator() call starts over from seed().
 */
package unnamed

import java.util.NoSuchElementException

class GeneratorSequence<T: Any>(@JvmField val seed: () -> T?, @JvmField val step: (T) -> T?) : Sequence<T> {
    override fun iterator(): Iterator<T> = GeneratorIterator()
    
    private inner class GeneratorIterator : Iterator<T> {
        var value: T? = null
        
        /**
         * -2 -> Nothing computed yet.
         * -1 -> Need to reach the next item.
         * 0 -> Completed the generation.
         * 1 -> Stepped to the next item successfully.
         */
        var state = -2
        
        fun computeNext() {
            // seed() is called only for the first item. Later steps feed on the previous value,
            // which is non-null here because state -1 is set only after a non-null item. Example:
            // seed 1, step x -> if (x < 3) x + 1 else null gives 1, 2, 3.
            val nextItem = if (state == -2) seed() else step(value!!)
            value = nextItem
            state = if (value == null) 0 else 1
        }
        
        override fun hasNext(): Boolean {
            // Computing only from a negative state keeps repeated hasNext() calls from stepping
            // more than once.
            if (state < 0) {
                computeNext()
            }
            return state == 1
        }
        
        override fun next(): T {
            if (state < 0) {
                computeNext()
            }
            
            if (state == 0) {
                throw NoSuchElementException()
            }
            
            val result = value as T
            // Resetting to -1 defers the next step() until the following hasNext() or next().
            state = -1
            
            return result
        }
    }
}
