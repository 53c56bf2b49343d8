/*
 * Supplies the current wall-clock time in epoch milliseconds through one shared instance.
 */
package unnamed;

public class WallClock implements rp {
    public static final WallClock INSTANCE = new WallClock();

    public static WallClock getInstance() {
        return INSTANCE;
    }

    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
