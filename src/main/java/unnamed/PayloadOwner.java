package unnamed;

/**
 * The owner a TaggedPayload is tagged with; it declares no members of its own.
 */
public interface PayloadOwner {
}
