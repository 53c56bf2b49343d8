package unnamed;

/** The state of a brand power or autostart setting for this app, as stored (getVal). */
public enum PowerMode {
    UNKNOWN(-1),
    OFF(0),
    ON(1);

    private final int val;

    PowerMode(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }

    /** Unknown values give UNKNOWN. */
    public static PowerMode fromValue(int val) {
        for (PowerMode mode : values()) {
            if (mode.val == val) {
                return mode;
            }
        }
        return UNKNOWN;
    }
}
