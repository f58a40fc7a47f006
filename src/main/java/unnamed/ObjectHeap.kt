/*
 * Binary min-heap in a growable array, ordered by compareTo; swap keeps each node's recorded index
 * current, so removeAt can take a node from any position. add appends and sifts up, and poll
 * removes the root while holding the heap's lock.
 */
package unnamed

open class ObjectHeap<T> where T : HeapNode, T : Comparable<T> {
	var items: Array<T?>? = null

	@Volatile
	private var _size = 0

	val isEmpty: Boolean get() = _size == 0

	fun add(node: T) {
		// The cast means only a TaskQueue instance can call add.
		node.setHeap(this as EventLoopBase.TaskQueue)
		var items = items
		if (items == null) {
			@Suppress("UNCHECKED_CAST")
			items = arrayOfNulls<HeapNode>(4) as Array<T?>
			this.items = items
		} else if (_size >= items.size) {
			// Capacity starts at 4 and doubles each time it fills: 4, 8, 16.
			items = items.copyOf(_size * 2)
			this.items = items
		}
		val index = _size
		_size = index + 1
		items[index] = node
		node.setIndex(index)
		siftUp(index)
	}

	fun removeAt(i: Int): T {
		var index = i
		val items = items!!
		_size--
		if (index < _size) {
			// The last node fills the hole, then moves up or down as its order against its parent
			// and children demands.
			swap(index, _size)
			val parent = (index - 1) / 2
			// i > 0 implies parent >= 0
			if (index > 0 && items[index]!! < items[parent]!!) {
				swap(index, parent)
				siftUp(parent)
			} else {
				while (true) {
					var child = 2 * index + 1
					if (child >= _size) break
					val current = this.items!!
					// choose smaller child
					if (child + 1 < _size && current[child + 1]!! < current[child]!!) child++
					if (current[index]!! <= current[child]!!) break
					swap(index, child)
					index = child
				}
			}
		}
		return items[_size]!!.apply {
			setHeap(null)
			setIndex(-1)
			items[_size] = null
		}
	}

	fun poll(): T? = synchronized(this) {
		if (_size > 0) removeAt(0) else null
	}

	tailrec fun siftUp(idx: Int) {
		val items = items!!
		if (idx > 0) {
			val parent = (idx - 1) / 2
			if (items[parent]!! <= items[idx]!!) return // item is ok
			swap(idx, parent)
			siftUp(parent)
		}
	}

	fun swap(i: Int, j: Int) {
		val items = items!!
		val jItem = items[j]!!
		val iItem = items[i]!!
		items[i] = jItem
		items[j] = iItem
		jItem.setIndex(i)
		iItem.setIndex(j)
	}
}
