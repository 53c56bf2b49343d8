package unnamed;

/**
 * The result a Callback2 is completed with; it declares no members of its own.
 */
public interface CompletionResult {
}
