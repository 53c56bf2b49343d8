package unnamed;

/**
 * What applies to a SegmentRange's positions; it declares no members of its own.
 */
public interface SegmentDescriptor {
}
