/*
 * Names a Callback whose second type argument is fixed to CallbackValue.
 */
package unnamed;

public interface TypedCallback<T> extends Callback<T, CallbackValue> {
}
