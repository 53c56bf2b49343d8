/*
 * Immutable value pair of two strings, built through create; AutoValue supplies equality and
 * hashing.
 */
package unnamed;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class StringPair {
    public abstract String getFirst();

    public abstract String getSecond();

    public static StringPair create(String first, String second) {
        return new AutoValue_StringPair(first, second);
    }
}
