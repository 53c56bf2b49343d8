/*
 * Declares a concrete CallbackRegistry.Callback that adds no members of its own.
 */
package unnamed;

public class CallbackBase implements CallbackRegistry.Callback {
}
