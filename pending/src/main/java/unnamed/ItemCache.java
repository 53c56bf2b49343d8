/*
 * Groups three q12 containers, each built with 256, and a 32-slot cs2 array.
 */
package unnamed;

public class ItemCache {
    public o12<fa> primaryCache = new q12<>(256);
    public o12<fa> secondaryCache = new q12<>(256);
    public cs2[] entries = new cs2[32];
    public o12<cs2> entryCache = new q12<>(256);
}
