package unnamed;

/**
 * What a DrawableResolver matches and draws for; it declares no members of its own.
 */
public interface Crosshair {
}
