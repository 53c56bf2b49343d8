/*
 * Attaches one throwable to another's standard suppressed-exception list.
 */
package unnamed;

public final class ThrowableSuppressor extends Suppressor {
  @Override
  public final void addSuppressed(Throwable throwable, Throwable suppress) {
    throwable.addSuppressed(suppress);
  }
}
