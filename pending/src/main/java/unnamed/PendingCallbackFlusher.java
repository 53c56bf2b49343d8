/*
 * When a task result arrives, stores it in the holder, passes it to each queued ItemSource in list
 * order, then empties the queue and sets the holder's state to null.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedList;

public final class PendingCallbackFlusher implements TaskListener {
    public final CallbackHolder owner;

    public PendingCallbackFlusher(CallbackHolder holder) {
        this.owner = holder;
    }

    @Override
    public final void dispatch(TaskResult result) {
        CallbackHolder.setResult(this.owner, result);
        // The cast requires the holder's pending collection to be a LinkedList; any other type
        // throws ClassCastException here.
        Iterator<ItemSource> iterator = ((LinkedList<ItemSource>) CallbackHolder.getPending(this.owner)).iterator();
        while (iterator.hasNext()) {
            iterator.next().addItem(CallbackHolder.getResult(this.owner));
        }
        CallbackHolder.getPending(this.owner).clear();
        CallbackHolder.setState(this.owner, null);
    }
}
