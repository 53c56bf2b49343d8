package unnamed

/**
 * Anything that exposes the CoroutineContext it runs in.
 */
public interface ContextHolder{
    val context: CoroutineContext
}
