/*
 * Exposes three R.id resource identifiers as static int constants.
 */
package unnamed;

public final class ResourceIds2 {
    public static final int RES_ID_FIRST = R.id.first;
    public static final int RES_ID_SECOND = R.id.second;
    public static final int RES_ID_THIRD = R.id.third;
}
