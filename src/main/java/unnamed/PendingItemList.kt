/*
 * Holds activity records in a linked list and reports whether any remain.
 */
package unnamed

import java.util.LinkedList
import unnamed.ActivityRecognitionCollector.ActivityRecord

class PendingItemList {
    var items: LinkedList<ActivityRecord> = LinkedList()

    val hasItems: Boolean
        get() = !items.isEmpty()
}
