/*
 * Builds coroutine contexts that carry CopyableThreadContextElement values. mergeContexts folds
 * the parent context, merging each such element with the same-keyed element of the added context
 * or copying it for the child, then appends what remains of the added context. newCoroutineContext
 * and addContext both route through it. The other helpers walk caller frames to find an
 * UndispatchedCoroutine and save thread state on it.
 */
package unnamed

internal fun CoroutineContext.hasContinuationInterceptor(): Boolean {
    // True once any element is a CopyableThreadContextElement; the fold keeps the flag set after
    // the first hit.
    return fold(false, ContainsInterceptorFold)
}

internal fun mergeContexts(
    originalContext: CoroutineContext,
    appendContext: CoroutineContext,
    copyUnmatched: Boolean
): CoroutineContext {
    val interceptsOriginal = originalContext.hasContinuationInterceptor()
    val interceptsAppend = appendContext.hasContinuationInterceptor()
    if (!interceptsOriginal && !interceptsAppend) {
        // Neither side holds a copyable element, so nothing needs merging or copying.
        return originalContext + appendContext
    }

    // Move append context to local ref.
    var appendRef = appendContext
    val newContext = originalContext.fold<CoroutineContext>(EmptyContext) { acc, element ->
        when (element) {
            is CopyableThreadContextElement<*> -> {
                val appendElement = appendRef[element.key]
                if (appendElement == null) {
                    acc + if (copyUnmatched) element.copyForChild() else element
                } else {
                    // Remove the matched element from the append context.
                    appendRef = appendRef.minusKey(element.key)

                    acc + element.mergeForChild(appendElement)
                }
            }
            // Copy directly into result
            else -> acc + element
        }
    }

    if (interceptsAppend) {
        // Only copyable elements left over in the added context are copied via copyForChild;
        // matched ones were already removed above.
        appendRef = appendRef.fold<CoroutineContext>(EmptyContext, MergeContextFold)
    }

    // The added context comes last, so its remaining elements replace same-keyed ones from the
    // original.
    return newContext + appendRef
}

public fun CoroutineScope.newCoroutineContext(context: CoroutineContext): CoroutineContext {
    val combined = mergeContexts(this.context, context, true)
    return if (combined !== Dispatchers.Default && combined[ContinuationInterceptor] == null)
        combined + Dispatchers.Default
    else combined
}

public fun CoroutineContext.addContext(addedContext: CoroutineContext): CoroutineContext {
    // If only the receiver holds copyable elements, they are kept as they are and not copied.
    if (!addedContext.hasContinuationInterceptor()) {
        return this + addedContext
    }

    return mergeContexts(this, addedContext, false)
}

internal fun CoroutineStackFrame.findCoroutineScope(): UndispatchedCoroutine<*>? {
    var current: CoroutineStackFrame = this

    while (true) {
        if (current is DispatchedCoroutine<*>) {
            return null
        }

        current = current.callerFrame ?: return null

        if (current is UndispatchedCoroutine<*>) {
            return current
        }
    }
}

internal fun Continuation<*>.updateUndispatchedCompletion(
    context: CoroutineContext,
    oldValue: Any?
): UndispatchedCoroutine<*>? {
    if (this !is CoroutineStackFrame) return null

    val noopContext = context[NoopContextElement]
    if (noopContext == null) return null


    return findCoroutineScope().also {
        it?.saveThreadState(
            context,
            oldValue
        )
    }
}

public fun CoroutineContext.coroutineName(): String? {
    return null
}
