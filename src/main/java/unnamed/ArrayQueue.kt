/*
 * Circular array FIFO queue: addLast writes at tail, removeFirstOrNull reads at head, and a full
 * ring doubles its capacity.
 */
package unnamed

internal class ArrayQueue<T : Any>
{
    private var elements = arrayOfNulls<Any?>(16)

    private var head = 0
    private var tail = 0

    fun addLast(element: T) {
        elements[tail] = element
        // Capacity stays a power of two, so the mask wraps the index, e.g. tail 15 of 16 becomes
        // 16 and 15 = 0.
        tail = (tail + 1) and elements.size - 1
        if (tail == head) grow()
    }

    private fun grow()
    {
        val n = elements.size
        val newElements = arrayOfNulls<Any?>(n shl 1)
        // Unrolls the ring: head to end goes first, then 0 to head, so head becomes 0 and tail the
        // old size.
        elements.copyInto(newElements, 0, head)
        elements.copyInto(newElements, elements.size - head, 0, head)
        elements = newElements
        head = 0
        tail = n
    }

    @Suppress("UNCHECKED_CAST")
    fun removeFirstOrNull(): T?
    {
        if (isEmpty) return null
        val element = elements[head]
        elements[head] = null
        head = (head + 1) and elements.size - 1
        return element as T
    }

    val isEmpty: Boolean
        get() = head == tail
}
