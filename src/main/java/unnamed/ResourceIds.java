/*
 * Holds a single integer resource id, assigned once in a static initializer.
 */
package unnamed;

public final class ResourceIds {
  public static final int stringResId;

  static {
    stringResId = 2131297307;
  }
}
