/*
 * A ResettableList that adds tailFrom, which takes an int and returns the same interface type.
 */
package unnamed;

public interface ConfigurableOptions extends ResettableList {
    ConfigurableOptions tailFrom(int i);
}
