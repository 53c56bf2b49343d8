/*
 * Holds one shared, mutable ClockProvider in a static field, null until assigned.
 */
package unnamed;

public final class ConfigHolder3 {
    public static ClockProvider config = null;
}
