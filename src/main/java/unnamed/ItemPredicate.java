/*
 * Single-method test that decides whether an item matches.
 */
package unnamed;

public interface ItemPredicate<T> {
    boolean test(T t);
}
