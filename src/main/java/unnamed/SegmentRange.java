/*
 * Immutable holder that pairs an int start and end, stored as given, with a SegmentDescriptor.
 */
package unnamed;

public final class SegmentRange {
  public final int start;
  public final int end;

  public final SegmentDescriptor descriptor;

  public SegmentRange(int start, int end, SegmentDescriptor descriptor) {
    this.start = start;
    this.end = end;
    this.descriptor = descriptor;
  }
}
