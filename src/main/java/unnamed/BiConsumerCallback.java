/*
 * Callback that takes two values of possibly different types and returns nothing.
 */
package unnamed;

public interface BiConsumerCallback<T, U> {
    void accept(T first, U second);
}
