/*
 * Mutable holder of five millisecond-valued long fields, with no behavior of its own.
 */
package unnamed;

public final class TimeStats {
    public long startMillis;
    public long endMillis;
    public long durationMillis;
    public long lastMillis;
    public long totalMillis;
}
