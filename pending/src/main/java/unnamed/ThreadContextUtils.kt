package unnamed

import kotlinx.coroutines.ThreadContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Marker returned by [updateThreadContext] when the context holds no [ThreadContextElement].
 */
@JvmField
val NO_THREAD_ELEMENTS = ux2("NO_THREAD_ELEMENTS")

/**
 * oldState must be the value updateThreadContext returned for the same context. A ThreadState
 * restores several elements; any other value belongs to the single element, which is found again
 * as the first ThreadContextElement.
 */
fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    if (oldState === NO_THREAD_ELEMENTS) return
    @Suppress("UNCHECKED_CAST")
    if (oldState is ThreadState)
        oldState.restore(context)
    else (context.fold(
        null,
        FIND_THREAD_ELEMENT
    ) as ThreadContextElement<Any?>).apply {
        restoreThreadContext(
            context,
            oldState
        )
    }
}


/**
 * Counts the [ThreadContextElement]s in [context]: 0 when there are none, the element itself
 * when there is exactly one, otherwise their number.
 */
fun threadContextCount(context: CoroutineContext): Any = context.fold(
    0,
    COUNT_ACCUMULATOR
)!!

/**
 * Calculate initial state for all [ThreadContextElement] classes referenced in the [CoroutineContext].
 * 
 * @see [ThreadContextElement.updateThreadContext]
 */
fun updateThreadContext(
    context: CoroutineContext,
    countOrElement: Any?
): Any? {
    // A caller may pass the count or element it already has to skip the fold over the context.
    val count: Any = countOrElement ?: threadContextCount(context)
    return when {
        count == 0 -> NO_THREAD_ELEMENTS
        count is Int -> context.fold(ThreadState(context, count), UPDATE_THREAD_STATE)
        else -> {
            (count as ThreadContextElement<*>).updateThreadContext(context)
        }
    }
}

/**
 * Starts at 0. The first element replaces 0 with itself; the second turns that into 2 and later
 * ones add 1. For three elements: element, 2, 3.
 */
@JvmField
val COUNT_ACCUMULATOR = { it: Any?, element: CoroutineContext.Element ->
    if (element is ThreadContextElement<*>) (it as? Int ?: 1).let { count ->
        when (count) {
            0 -> element
            else -> count + 1
        }
    } else it
}

@JvmField
val FIND_THREAD_ELEMENT = { it: ThreadContextElement<*>?, element: CoroutineContext.Element ->
    // find first associated ThreadContextElement
    it ?: (element as? ThreadContextElement<*>)
}

@JvmField
val UPDATE_THREAD_STATE = { it: ThreadState, element: CoroutineContext.Element ->
    it.apply {
        // Each element's previous state is stored alongside it so restore can hand it back.
        if (element is ThreadContextElement<*>) append(element, element.updateThreadContext(context))
    }
}
