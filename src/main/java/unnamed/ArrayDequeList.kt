/*
 * Gives an ArrayDeque a mutable-list view: size reads the deque's count, and removeAt deletes by
 * logical position in the circular buffer, closing the gap by shifting whichever side of it holds
 * fewer elements.
 */
package unnamed

import java.util.AbstractList
import java.util.NoSuchElementException
import kotlin.jvm.internal.markers.KMutableList

abstract class ArrayDequeList<E> : AbstractList<E>(), KMutableList {
    /**
     * The cast means only an ArrayDeque instance can use these members; any other subclass fails
     * here.
     */
    override val size: Int get() = (this as ArrayDeque<E>).count

    @Suppress("UNCHECKED_CAST")
    override fun removeAt(index: Int): E {
        val v = this as ArrayDeque<E>
        if (index < 0 || index >= v.count) {
            throw IndexOutOfBoundsException("index: $index, size: ${v.count}")
        }
        // The last and first positions take short paths that need no shifting.
        if (index == v.lastIndex) return v.removeLast()
        if (index == 0) {
            if (v.isEmpty()) throw NoSuchElementException("ArrayDeque is empty.")
            val first = v.elements[v.head]
            v.elements[v.head] = null
            v.head = v.nextIndex(v.head)
            v.count--
            return first as E
        }
        val internalIndex = v.wrapIndex(v.head + index)
        val element = v.elements[internalIndex]
        // Shift whichever side of the removed slot is shorter
        if (index < (v.count shr 1)) {
            if (internalIndex >= v.head) {
                v.elements.copyInto(v.elements, v.head + 1, v.head, internalIndex)
            } else {
                v.elements.copyInto(v.elements, 1, 0, internalIndex)
                v.elements[0] = v.elements[v.elements.size - 1]
                v.elements.copyInto(v.elements, v.head + 1, v.head, v.elements.size - 1)
            }
            v.elements[v.head] = null
            v.head = v.nextIndex(v.head)
        } else {
            // Back half: pull the later elements one step toward the front and clear the old tail
            // slot, carrying slot 0 into the array's final slot when the tail has wrapped.
            val tail = v.wrapIndex(v.head + v.lastIndex)
            if (internalIndex <= tail) {
                v.elements.copyInto(v.elements, internalIndex, internalIndex + 1, tail + 1)
            } else {
                v.elements.copyInto(v.elements, internalIndex, internalIndex + 1, v.elements.size)
                v.elements[v.elements.size - 1] = v.elements[0]
                v.elements.copyInto(v.elements, 0, 1, tail + 1)
            }
            v.elements[tail] = null
        }
        v.count--
        return element as E
    }
}
