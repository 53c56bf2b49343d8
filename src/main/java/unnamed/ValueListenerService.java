/*
 * Lets a ValueListener register, and returns a Long looked up by a String key.
 */
package unnamed;

public interface ValueListenerService {
    void registerListener(ValueListener listener);

    Long getValue(String key);
}
