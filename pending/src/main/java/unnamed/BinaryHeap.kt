/*
 * Keeps SlotHolder elements in an array-backed binary min-heap ordered by compareTo, so peek and
 * poll reach the smallest element. Each stored element records its own array index and the heap in
 * its adapter field, which lets remove find it without a search. swap and removeAt keep these two
 * fields current whenever elements move or leave. peek, poll and remove lock on the heap instance.
 */
package unnamed

open class BinaryHeap<T> where T : SlotHolder, T : Comparable<in T> {
    @Volatile
    private var _size: Int = 0
    private var heap: Array<T?>? = null

    var size: Int
        get() = _size
        set(value) {
            _size = value
        }

    val isEmpty: Boolean
        get() = size == 0

    fun add(key: T) {
        key.adapter = this
        // Storage grows before the size increases. The starting capacity is 4, so adding a fifth
        // element copies the contents into an array of 8.
        val shift = ensureCapacity()
        _size = _size + 1
        shift[size - 1] = key
        key.index = size - 1
        siftUp(size - 1)
    }

    @Suppress("UNCHECKED_CAST")
    fun ensureCapacity(): Array<T?> {
        if (heap == null) {
            heap = arrayOfNulls<SlotHolder>(4) as Array<T?>
        } else if (_size >= heap!!.size) {
            heap = heap!!.copyOf(_size * 2)
        }
        return heap!!
    }

    fun siftUp(index: Int) {
        var i = index
        while (i > 0) {
            // The parent of slot i is (i - 1) / 2, so slots 5 and 6 both report to slot 2. The
            // loop stops as soon as the parent is not larger than the child.
            val parent = (i - 1) / 2
            val parentKey = heap!![parent]!!
            val key = heap!![i]!!
            if (parentKey.compareTo(key) <= 0) {
                break
            }
            swap(i, parent)
            i = parent
        }
    }

    fun swap(i1: Int, i2: Int) {
        val temp = heap!![i2]!!
        val node = heap!![i1]!!
        heap!![i1] = temp
        heap!![i2] = node
        temp.index = i1
        node.index = i2
    }

    fun remove(key: T): Boolean {
        synchronized(this) {
            return if (key.adapter == null) {
                false
            } else {
                removeAt(key.index)
                true
            }
        }
    }

    fun peek(): T? {
        synchronized(this) { return getTop() }
    }

    fun poll(): T? {
        synchronized(this) {
            return if (size > 0) removeAt(0) else null
        }
    }

    fun removeAt(index: Int): T {
        val array = heap ?: throw NullPointerException()
        val result = array[index]!!

        _size = _size - 1
        // The last element fills the vacated slot. If it is smaller than its new parent it moves
        // up; otherwise it moves down.
        if (index < _size) {
            swap(index, _size)

            val parent = (index - 1) / 2

            if (index > 0) {
                val element = array[index]!!
                val parentElement = array[parent]!!

                if (element < parentElement) {
                    swap(index, parent)
                    siftUp(parent)
                } else {
                    siftDown(index)
                }
            } else {
                siftDown(index)
            }
        }

        // Clearing adapter makes a later remove of the same element return false.
        result.adapter = null
        result.index = -1
        array[_size] = null
        return result
    }

    fun siftDown(index: Int) {
        var parent = index
        var child = parent * 2 + 1

        while (child < size) {
            if (child + 1 < size) {
                val right = heap!![child + 1]!!
                val left = heap!![child]!!

                if (right < left) {
                    child++
                }
            }

            val element = heap!![parent]!!
            // The comparison is against the smaller child, which sits at 2p+1 or 2p+2.
            if (element <= heap!![child]!!) {
                break
            }

            swap(parent, child)
            parent = child
            child = parent * 2 + 1
        }
    }

    fun getTop(): T? {
        return if (heap == null) null else heap!![0]
    }
}
