package unnamed;

/**
 * An entry an ItemSource accepts; it declares no members of its own.
 */
public interface SourceItem {
}
