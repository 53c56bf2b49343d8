package unnamed;

/**
 * The clock source ConfigHolder3 holds; it declares no members of its own.
 */
public interface ClockProvider {
}
