/*
 * Lets a ViewGroup's child views be walked as a Sequence, with each pass getting a fresh iterator.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

fun ViewGroup.getChildren(): Sequence<View> {

    return object : Sequence<View> {
        override fun iterator(): Iterator<View> {
            return childIterator()
        }
    }
}

fun ViewGroup.childIterator(): Iterator<View> {

    class ChildViewIterator : MutableIterator<View> {

        private var index = 0

        override fun next(): View {

            return this@childIterator.getChildAt(index++)
                ?: throw IndexOutOfBoundsException()
        }

        override fun hasNext(): Boolean {
            return index < childCount
        }

        /**
         * Steps back and removes the last returned child: with [a, b, c], next gives a, remove
         * drops it, and next gives b.
         */
        override fun remove() {
            index--
            this@childIterator.removeViewAt(index)
        }
    }

    return ChildViewIterator()
}
